package com.instagram.igdiskcache;

public final class R {
}
