/*
 * Offers static, Java-callable methods for rewarded load, display, load-failure and click
 * callbacks. Each takes the listener and the ad info.
 */
package melvelix.rewarded.events

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

// No-op default handlers for rewarded listener callbacks.
internal object RewardedAdEvents {

  @JvmStatic
  fun onRewardedAdLoaded(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
  }

  @JvmStatic
  fun onRewardedAdDisplayed(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
  }

  /**
   * As in the interstitial version, the error comes before adInfo.
   */
  @JvmStatic
  fun onRewardedAdLoadFailed(listener: LevelPlayRewardedAdListener, error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
  }

  @JvmStatic
  fun onRewardedAdClicked(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
  }
}
