/*
 * Builds the parameter set for an outgoing request by adding device, app and locale fields after
 * those the parent class adds. The values come from static helpers of b_2, read against the stored
 * Context this.a, and each is stored as a string, with numbers turned into text by appending "". A
 * second, optional group is collected into a JSON object only when a common config model is found.
 * Each sub-group has its own config flag, and the JSON is then turned into a single "dvi" value.
 */
package com.mobvista.msdk.b.a;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.mobvista.msdk.base.b.b.l;
import com.mobvista.msdk.base.utils.b_2;

import org.json.JSONObject;

public final class a_2 extends com.mobvista.msdk.base.b.b.a_2 {
    public a_2(Context paramContext) {
        super(paramContext);
    }

    @Override
    protected final void a(l paramMVRequestParams) {
        super.a(paramMVRequestParams);
        paramMVRequestParams.a("platform", "1");
        paramMVRequestParams.a("os_version", Build.VERSION.RELEASE);
        paramMVRequestParams.a("package_name", b_2.l(this.a));
        paramMVRequestParams.a("app_version_name", b_2.i(this.a));
        paramMVRequestParams.a("app_version_code", b_2.h(this.a) + "");
        paramMVRequestParams.a("orientation", b_2.f(this.a) + "");
        paramMVRequestParams.a("model", b_2.c());
        paramMVRequestParams.a("brand", b_2.d());
        paramMVRequestParams.a("gaid", b_2.i());
        paramMVRequestParams.a("mnc", b_2.b());
        paramMVRequestParams.a("mcc", b_2.a());
        paramMVRequestParams.a("network_type", b_2.n(this.a) + "");
        paramMVRequestParams.a("language", b_2.e(this.a));
        paramMVRequestParams.a("timezone", b_2.f());
        paramMVRequestParams.a("useragent", b_2.e());
        paramMVRequestParams.a("sdk_version", "MAL_8.1.35");
        paramMVRequestParams.a("gp_version", b_2.o(this.a));
        // The j and k results are joined with "x"; for example 1080 and 1920 give "1080x1920".
        paramMVRequestParams.a("screen_size", b_2.j(this.a) + "x" + b_2.k(this.a));

        // b_2.a() is called before the lookup, and the model is then fetched with the k() value of
        // com.mobvista.msdk.base.c.a_2.c(). A null model skips the whole optional block, so no dvi
        // is sent.
        com.mobvista.msdk.b.b_2.a();
        com.mobvista.msdk.b.a_2 localPCommonConfigDataModel = com.mobvista.msdk.b.b_2.b(com.mobvista.msdk.base.c.a_2.c().k());
        if (localPCommonConfigDataModel != null) {
            JSONObject localJSONObject = new JSONObject();
            try {
                int i = localPCommonConfigDataModel.k();
                // Each flag must equal exactly 1; any other value, including 0, leaves its fields
                // out of the JSON.
                if (i == 1) {
                    localJSONObject.put("imei", b_2.b(this.a));
                    localJSONObject.put("mac", b_2.g(this.a));
                }
                if (localPCommonConfigDataModel.l() == 1) {
                    localJSONObject.put("android_id", b_2.c((this.a)));
                }
                int j = localPCommonConfigDataModel.D();
                if (j == 1) {
                    Location localLocation = com.mobvista.msdk.base.c.a_2.c().h();
                    // When no Location is available, the flag can be on yet no position fields are
                    // added. Coordinates, fix time, accuracy and provider are all stored as
                    // strings; for example, a latitude of 12.5 becomes "12.5".
                    if (localLocation != null) {
                        double latitude = localLocation.getLatitude();
                        double longitude = localLocation.getLongitude();
                        long time = localLocation.getTime();
                        float accuracy = localLocation.getAccuracy();
                        String provider = localLocation.getProvider();
                        String lat = latitude + "";
                        String lng = longitude + "";
                        String gpst = time + "";
                        String gpsAccuracy = accuracy + "";
                        String gpsType = provider;
                        localJSONObject.put("lat", lat);
                        localJSONObject.put("lng", lng);
                        localJSONObject.put("gpst", gpst);
                        localJSONObject.put("gps_accuracy", gpsAccuracy);
                        localJSONObject.put("gps_type", gpsType);
                    }
                }
                // A JSONObject prints as at least "{}", so this branch runs even when no flag
                // added a field.
                if (!TextUtils.isEmpty(localJSONObject.toString())) {
                    String dvi = com.mobvista.msdk.base.utils.a_2.a(localJSONObject.toString());
                    // dvi is added only when the a_2.a result is non-empty; an empty or null
                    // result drops the parameter without error.
                    if (!TextUtils.isEmpty(dvi)) {
                        paramMVRequestParams.a("dvi", dvi);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
