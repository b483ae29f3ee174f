/*
 * Asks the locate server for a domain's addresses and returns the verified answer as JSON.
 * fetchIps builds form parameters (protocol version, network operator, domain, caller extras) and
 * device headers, then posts them through the client's HttpClient. It checks the status, the
 * signature header and the body, and wraps the parsed body with the domain, key and load time.
 * Every attempt, success or failure, is timed and reported through RequestStats. The nested
 * interfaces define the transport that DefaultHttpClient implements.
 */
package app.gslb;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceInfo;

public class IpResolver {
        public GslbClient client;
        /**
         * Parsed from the Base64 literal on the first response that reaches verification, then
         * reused by later calls on this instance.
         */
        public PublicKey publicKey;

        public IpResolver(GslbClient client) {
            this.client = client;
        }

        /**
         * Returns an object with name, key, load_time (wall-clock ms) and body, the shape
         * ResponseParser.parseResult reads. Any failure, including a non-200 status or a signature
         * mismatch, is logged, recorded as error_msg and rethrown.
         */
        public JSONObject fetchIps(String domain, String key, Map<String, String> extraParams)
                throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
            client.getLogProxy().info("getIpsByDomain: domain = " + domain);
            Map<String, String> params = new HashMap<>();
            Map<String, String> headers = new HashMap<>();
            params.put("version", "2.0");
            String networkOperator = RequestSigner.getNetworkOperator(client.getContext());
            if (networkOperator != null) {
                params.put("sim_card_sp", networkOperator);
            }
            params.put("name", domain);
            // Extras are applied after the fixed fields, so an extra named name or version
            // overrides them; entries with a null key or value are skipped.
            if (extraParams != null && extraParams.size() > 0) {
                Set<String> keys = extraParams.keySet();
                for (String k : keys) {
                    String v = extraParams.get(k);
                    if (k != null && v != null) {
                        params.put(k, v);
                    }
                }
            }
            String imei = DeviceInfo.getDeviceId(client.getContext());
            if (imei != null) {
                headers.put("X-IMEI", imei);
            }
            String serialNumber = DeviceInfo.getSerialNumber(client.getContext());
            if (serialNumber != null) {
                headers.put("X-SN", serialNumber);
            }
            headers.put("X-MAC", "");
            headers.put("X-SDK-VERSION", "2.2.1");
            RequestStats requestStats = new RequestStats(client.getReporter());
            JSONObject kv = null;
            // Elapsed time uses the monotonic clock, so the reported duration is unaffected by
            // wall-clock changes.
            long startTime = SystemClock.elapsedRealtime();
            requestStats.setConvertHost(domain);
            try {
                HttpResponse response = client.getHttpClient().post(GslbConfig.locateUrl, params, headers);
                // Recorded before the checks so failed responses still report their status; a null
                // response reports -1.
                requestStats.setResponseCode(response == null ? -1 : response.getStatusCode());
                if (response == null) {
                    throw new IOException("server response is null");
                }
                if (response.getStatusCode() != 200) {
                    throw new IOException("http code is not 200");
                }

                String body = response.getBody();
                client.getLogProxy().debug("server response: " + body);
                String sign = response.getHeader("secrete");
                if (TextUtils.isEmpty(sign)) {
                    throw new IOException("server response without a sign");
                }
                if (TextUtils.isEmpty(body)) {
                    throw new IOException("server body is empty");
                }
                if (publicKey == null) {
                    String key1 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFRh6o89BH2bel0G2Fq0BQXc8+" +
                            "QK9HA1M9fytmpjJKxb3MXpQuSdyWkZPfZJavVMURwY9yvc6WzdHO/5dnmh3zR9LV" +
                            "FaAV+R6i1dGWx4/nm2+qC67rP/cjNZ1oDVvdN4nivFtOdnH5cot7sS7laTz7h7t3" +
                            "dMUUrQ+/v+jQnBG1QwIDAQAB";
                    publicKey = RequestSigner.parsePublicKey(key1);
                }
                // The signature covers the trimmed body text, so the body must verify before it is
                // parsed as JSON.
                if (!RequestSigner.verify(body, sign, publicKey)) {
                    throw new IOException("server response sign mismatch");
                }
                kv = new JSONObject();
                kv.put("name", domain);
                kv.put("key", key);
                kv.put("load_time", System.currentTimeMillis());
                kv.put("body", new JSONObject(body));
            } catch (Exception e) {
                String error = Log.getStackTraceString(e);
                requestStats.setErrorMessage(error);
                client.getLogProxy().error(error);
                throw e;
            } finally {
                requestStats.setRequestTime(SystemClock.elapsedRealtime() - startTime);
                requestStats.submit();
            }
            client.getLogProxy().debug("json response:" + kv);
            return kv;
        }

          /**
           * Response view the resolver reads: the status, one header value by name, and the body
           * text.
           */
          public interface HttpResponse {
            int getStatusCode();
            String getHeader(String key);
            String getBody();
        }


        /**
         * Sends a POST request with form parameters and request headers.
         */
        public interface HttpClient {
            HttpResponse post(String url, Map<String, String> params, Map<String, String> headers) throws IOException;
        }
    }
