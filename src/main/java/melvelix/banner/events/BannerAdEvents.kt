/*
 * Gives Java callers static methods named after banner listener callbacks. Each method takes the
 * listener and the ad info, and the load-failure method also takes an error.
 */
package melvelix.banner.events

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

// No-op default handlers for banner listener callbacks.
internal object BannerAdEvents {

  @JvmStatic
  fun onBannerAdLoaded(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
  }

  @JvmStatic
  fun onBannerAdDisplayed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
  }

  /**
   * Here the error comes after adInfo, unlike the interstitial and rewarded load-failure methods.
   */
  @JvmStatic
  fun onBannerAdLoadFailed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
  }

  @JvmStatic
  fun onBannerAdClicked(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
  }

  @JvmStatic
  fun onBannerAdExpanded(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
  }

  @JvmStatic
  fun onBannerAdCollapsed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
  }
}
