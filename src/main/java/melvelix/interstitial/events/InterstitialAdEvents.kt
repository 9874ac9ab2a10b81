package melvelix.interstitial.events

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

// No-op default handlers for interstitial listener callbacks.
internal object InterstitialAdEvents {

  @JvmStatic
  fun onInterstitialAdLoaded(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
  }

  @JvmStatic
  fun onInterstitialAdDisplayed(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
  }

  /**
   * Here the error comes before adInfo, the reverse of the banner version.
   */
  @JvmStatic
  fun onInterstitialAdLoadFailed(listener: LevelPlayInterstitialAdListener, error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
  }

  @JvmStatic
  fun onInterstitialAdClicked(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
  }
}
