/*
 * Tracks the health of one resolved address for its owning DomainIpInfo. Three counters feed
 * updateAvailability, and recordResult classifies each HTTP response code through
 * ResponseClassifier, updates the counters and reorders the owner's candidate list. A full success
 * resets everything; any other outcome moves this entry to the end of owner.ipInfos, or drops it
 * when it has become unavailable.
 */
package app.gslb;

public class IpInfo {
      public boolean mAvailable = true;
      public int mErrorCount, mWeakErrorCount, mWeakSuccessCount;
      public String mIp;
      public DomainIpInfo owner;

      public IpInfo(DomainIpInfo owner, String ip) {
          this(owner, ip, 0, 0, 0);
      }

      public IpInfo(DomainIpInfo owner, String ip, int errorCount, int weakErrorCount, int weakSuccessCount) {
          this.owner = owner;
          // Trims surrounding whitespace; a null address stays null.
          mIp = ip == null ? null : ip.trim();
          mErrorCount = errorCount;
          mWeakSuccessCount = weakSuccessCount;
          mWeakErrorCount = weakErrorCount;
          updateAvailability();
      }

      public boolean isAvailable() {
          return mAvailable;
      }

      /**
       * More than 2 errors, 4 weak errors or 6 weak successes mark the address unavailable; for
       * example a third ERROR (count 3) disables it, while counts of 2, 4 and 6 keep it usable.
       */
      public void updateAvailability() {
          if (mErrorCount > 2 || mWeakErrorCount > 4 || mWeakSuccessCount > 6) {
              mAvailable = false;
              return;
          }

          mAvailable = true;
      }

      public String getIp() {
          return mIp;
      }

      /**
       * Returns true only for SUCCESS. Reordering locks owner.ipInfos, so any other code touching
       * that list must lock the same object.
       */
      public boolean recordResult(int responseCode) {
          ResponseClassifier.ResponseStatus status = ResponseClassifier.classify(owner.getDomain(), responseCode);
           switch(status) {
              case SUCCESS:
                   mErrorCount = 0;
                   mWeakErrorCount = 0;
                   mWeakSuccessCount = 0;
                   mAvailable = true;
                   break;
               case SUCCESS_WEAK:
                   mWeakSuccessCount++;
                   updateAvailability();
                   break;
               case ERROR:
                   mErrorCount++;
                   updateAvailability();
                   break;
               case ERROR_WEAK:
                   mWeakErrorCount++;
                   updateAvailability();
                   break;
            }
           if (status == ResponseClassifier.ResponseStatus.SUCCESS) {
               return true;
           }
           // 降低候选IP优先级
           synchronized (owner.ipInfos) {
               owner.ipInfos.remove(this);
               if (isAvailable()) {
                   owner.ipInfos.addLast(this);
               }
           }
           return false;
      }

      @Override
      public String toString() {
          return "IpInfo{" +
                  "mIp='" + mIp + '\'' +
                  ", mAvailable=" + mAvailable +
                  ", mErrorCount=" + mErrorCount +
                  ", mWeakErrorCount=" + mWeakErrorCount +
                  ", mWeakSuccessCount=" + mWeakSuccessCount +
                  '}';
      }
  }
