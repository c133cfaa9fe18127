package com.dalnera.igdiskcache;

public final class R {
}
