package com.fyber.reporters.a;

import android.support.annotation.NonNull;

import com.fyber.Fyber;
import com.fyber.exceptions.IdException;
import com.fyber.reporters.Reporter;
import com.fyber.utils.u;

/**
 * Reports conversions of type install.
 */
public final class b extends Reporter {

    /**
     * Creates a reporter associated to an advertiser appid
     * @param advertiserAppId the Advertiser AppID to be associated to the reporter
     * @return a reporter associated to the advertiser appid
     * @throws IdException if the advertiser appid parameter cannot be used to report an appstart
     */
    public static b a(@NonNull String advertiserAppId) throws IdException {
        // Rejected IDs throw here, and the constructor is private, so every instance has passed
        // this check.
        if (com.fyber.a.a_2.b(advertiserAppId)) {
            throw new IdException("Advertiser AppID cannot be used to report an appstart");
        }
        return new b(advertiserAppId);
    }

    private b(@NonNull String advertiserAppId) {
        super(advertiserAppId);
    }

    @Override
    protected final u a(u urlBuilder) {
        return urlBuilder.a(true);
    }

    @Override
    protected final String c() {
        return "installs";
    }

    @Override
    protected final String d() {
        return "InstallReporter";
    }

    @Override
    protected final c e() {
        // The completion callback does nothing; it only supplies the tag.
        return new c() {
            @Override
            public final void a() {
            }

            @Override
            protected final String b() {
                return "InstallReporter";
            }
        };
    }

    @Override
    protected final com.fyber.a.a_2 b() {
        // Configuration is read from the global Fyber configs on each call.
        return Fyber.getConfigs().i();
    }
}
