/*
 * Builds the banner for a dynamic upsell page from ProductInfo.bannerUrl. URLs ending in jpg, jpeg
 * or png load into an ImageView through ImageCacheManager; any other URL is fetched as JSON to
 * fill a LiveBannerView. The returned view is not attached by the caller's path here; the async
 * callbacks add it to banner_layout. The empty-URL branch and every shown callback call
 * postInitPCUView, so PCU view setup waits on the banner.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.controls

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback
import com.alnoro.wrenda.commonlibrary.retrofit.ApiClient
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils
import com.zalrolix.common.ImageCacheManager
import com.zalrolix.mydeals.R
import com.zalrolix.screens.mydeals.upsell.data.ProductInfo
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicUiConfig
import com.zalrolix.views.LiveBannerView
import org.json.JSONObject

class BannerViewFactory : ViewFactory {

    override fun createView(context: DynamicFragment, uiCell: DynamicUiConfig?, productInfo: Any?): View {
        // productInfo must be a non-null ProductInfo, or this line throws.
        productInfo as ProductInfo
        // Throws if the fragment's view isn't created or has no banner_layout.
        val bannerLayout = context.requireView().findViewById<RelativeLayout>(R.id.banner_layout)!!

        // The margin is applied before the URL check, so it takes effect even when no banner is
        // shown.
        applyBannerTopMargin(productInfo, bannerLayout)
        val bannerUrl = productInfo.bannerUrl

        // An empty or null URL gives a blank placeholder View, and PCU setup runs at once.
        if (bannerUrl.isNullOrEmpty()) {
            context.postInitPCUView()

            return View(context.templateActivity)
        } else {
            val view = when {
                // The match is case-sensitive on the string's end, so "a.PNG" or "a.png?v=2" take
                // the JSON branch.
                bannerUrl.endsWith("jpg") ||
                bannerUrl.endsWith("jpeg") ||
                bannerUrl.endsWith("png") -> {
                    val imageview = ImageView(context.templateActivity!!)
                    ImageCacheManager.getInstance().loadImage(
                        bannerUrl, imageview, BannerImageLoadListener(context, imageview)
                    )

                    imageview
                }
                else -> {
                    val liveBanner = LiveBannerView(context.templateActivity!!)
                    val observable = ApiClient.getService(ApiStores::class.java).getJSONFromUrl(bannerUrl)
                    ApiClient.request(observable, BannerJsonCallback(context, liveBanner))

                    liveBanner
                }
            }

            return view
        }
    }

    private fun applyBannerTopMargin(productInfo: ProductInfo, bannerLayout: View) {
        // The layout keeps its existing margins unless smart top margin is enabled.
        if (!productInfo.useSmartTopmargin()) return

        val lp = bannerLayout.layoutParams
        // Only MarginLayoutParams carry margins; other params are left untouched. Reassigning
        // layoutParams makes the view apply the change.
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.setMargins(lp.leftMargin, productInfo.bannerTopMargin, lp.rightMargin, lp.bottomMargin)
            bannerLayout.layoutParams = lp
        }
    }

    private class BannerImageLoadListener(private val fragment: DynamicFragment, private val bannerView: View) :
        ImageCacheManager.LoadingListener {
        override fun onLoadingCompleted(imageUri: String?, view: View, loadedImage: Bitmap?) {
            // This default (full width, wrap height) is kept when the bitmap is null.
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            loadedImage?.let {
                lp.width = ScreenUtils.getScreenWidth(fragment.templateActivity!!)
                // Height keeps the bitmap's aspect ratio. For example, a 1080 px screen and a
                // 600x300 bitmap give 1080*300/600 = 540. Multiplying before dividing avoids
                // integer truncation.
                lp.height = ScreenUtils.getScreenWidth(fragment.templateActivity!!) *
                        it.height / it.width
            }
            view.layoutParams = lp
            (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
            val bannerLayout = fragment.requireView().findViewById<RelativeLayout>(R.id.banner_layout)!!
            bannerLayout.addView(bannerView)

            fragment.postInitPCUView()
        }
    }

    private class BannerJsonCallback(private val fragment: DynamicFragment, private val bannerView: View) :
        ApiCallback<JSONObject?>() {
        override fun onSuccess(json: JSONObject?) {
            if (json != null) {
                // Without a "value" object the banner isn't added, but PCU setup still proceeds.
                val valueJSON = json.optJSONObject("value")
                if (valueJSON != null) {
                    (bannerView as LiveBannerView).updateBannerTitle(valueJSON)
                    val bannerLayout = fragment.requireView().findViewById<RelativeLayout>(R.id.banner_layout)!!
                    bannerLayout.addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            fragment.postInitPCUView()
        }

        override fun onFailure(msg: String) {
            // A failed fetch still continues to PCU setup, so the page isn't held up by the
            // banner.
            fragment.postInitPCUView()
        }

        override fun onFinish() {}
    }
}
