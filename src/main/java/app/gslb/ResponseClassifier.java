/*
 * Maps an HTTP response code to one of the four health outcomes used by IpInfo.recordResult.
 */
package app.gslb;

public class ResponseClassifier {
     public static enum ResponseStatus {
          SUCCESS, SUCCESS_WEAK, ERROR, ERROR_WEAK;
      }

      public static ResponseStatus classify(String domain, int responseCode) {
          ResponseStatus responseStatus = ResponseStatus.ERROR;
          // 200, 304 and any per-domain code from IpRuleCache count as SUCCESS. Other 1xx to 3xx
          // codes are SUCCESS_WEAK, and 401 and 407 are ERROR_WEAK. Everything else, including
          // negative codes and codes of 1000 or more, is ERROR.
          if (responseCode == 200 || responseCode == 304 || IpRuleCache.getInstance().isSuccessCode(domain, responseCode)) {
              responseStatus = ResponseStatus.SUCCESS;
          } else if (responseCode >= 100 && responseCode < 1000) {
              int hundreds = responseCode / 100;
              if (hundreds == 1 || hundreds == 2 || hundreds == 3) {
                  responseStatus = ResponseStatus.SUCCESS_WEAK;
              } else if (hundreds == 4 && (responseCode == 401 || responseCode == 407)) {
                  responseStatus = ResponseStatus.ERROR_WEAK;
              }
          }
          return responseStatus;
      }
}
