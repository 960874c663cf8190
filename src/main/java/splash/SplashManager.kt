/*
 * Runs a splash-ad screen inside a host activity. It asks a backend for a splash configuration,
 * then either shows a randomly picked image ad through Coil or works through a queue of
 * third-party platform configs, handing each one to a PlatformSplashLoader with this object as its
 * SplashAdListener. Image and loader callbacks come back through onAdSuccess, onError and
 * onAdFinished: errors move to the next queued platform, and an empty queue falls back to
 * goMainDelayed. A per-second Timer counts down the skip label and then calls goMain, which closes
 * the splash only while canJump is true and DeviceSecurity reports secure. bindViews must run
 * before any request, because it sets the lateinit views and registers the lifecycle observer that
 * toggles canJump.
 */
package splash

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import com.squareup.moshi.Types
import com.dorrerix.ad.R
import com.dorrerix.ad.splash.AdPlatformConfig
import com.dorrerix.ad.splash.SplashAdEntity
import com.dorrerix.ad.splash.SplashAdItemEntity
import com.dorrerix.base.ad.SplashAdListener
import com.dorrerix.security.SecurityUtil
import network.CommonParamsInterceptor
import network.ExceptionMapper
import network.ErrorReporter
import network.HandleResponseUtil
import network.JsonChecks
import network.JsonParseException
import network.ResponseException
import network.ServerErrorException
import request.GetRequest
import request.RequestOptions
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.typeOf
import app.platform.AdPlatform
import admodel.AdReportEvent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.io.IOException
import java.util.LinkedList
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import app.ad.AdReporter
import app.ads.AdPlatformGate
import app.prefs.AppSettings
import app.upload.AppLogger
import logging.Logger
import app.privacy.DeviceSecurity
import util.MoshiHolder
import util.ScreenUtils
import util.hide
import util.launchSafely
import util.setMargins
import util.setVisible
import util.show

/**
 * Subclasses supply the test channel, the skip-first and all-ads switches, info-label visibility,
 * the top offset and the URL/close actions; useTestHost chooses between two backend host families
 * for both splash endpoints.
 */
abstract class SplashManager(
    private val activity: AppCompatActivity,
    val useTestHost: Boolean
) : SplashAdListener, LifecycleObserver {
    private val LOG_TAG = "SplashManagerLog"

    /**
     * Set when each backend request starts and read by goMainDelayed; while it is still zero (skip
     * and test paths) the elapsed difference is clamped to maxDelayMs, so the delay becomes zero.
     */
    private var startTime = 0L
    private val maxDelayMs = 500L
    private lateinit var tvSkip: TextView
    lateinit var tvInfo: TextView
    lateinit var adContainer: RelativeLayout
    lateinit var splashImage: ImageView
    var platformImage: ImageView? = null
    /**
     * Holds passAdTitle and passAdUrl for the info label and its clicks; onSkipClick dereferences
     * it with !!, so that click handler needs a completed backend response.
     */
    var splashEntity: SplashAdEntity? = null
    private var timer: Timer? = null
    var currentPlatform: AdPlatform? = null
    var platformList: List<SplashAdItemEntity>? = null
    /**
     * The image item picked by showImageAd; showUsAd returns early without it and onAdClick
     * dereferences it with !!.
     */
    private var currentItem: SplashAdItemEntity? = null
    /**
     * Filled from adPlatformConfigs in handleAdEntity; each playNextPlatform call polls one entry,
     * so every onError consumes one platform.
     */
    private val platformQueue = LinkedList<AdPlatformConfig>()
    /**
     * Gate for leaving the splash: cleared on pause and before opening passAdUrl; goMain does
     * nothing while it is false, and onResume sets it back and retries.
     */
    var canJump = true

    /**
     * View.inflate with a root attaches the layout to adLayout and returns that root, so the
     * lookups search inside adLayout; the !! calls fail fast if the layout lacks an id.
     */
    fun bindViews(adLayout: ViewGroup) {
        Logger.log("onCreate")
        val view = View.inflate(activity, R.layout.splash_ad_layout, adLayout)
        tvSkip = view.findViewById<TextView>(R.id.tv_skip)!!
        tvInfo = view.findViewById<TextView>(R.id.tv_info)!!
        applyInfoMargins()
        adContainer = view.findViewById<RelativeLayout>(R.id.rl_container)!!
        splashImage = view.findViewById<ImageView>(R.id.splash_image)!!
        activity.lifecycle.addObserver(this)
    }

    /**
     * 获取开屏广告
     */
    fun requestSplashAd() {
        // shouldSkipSplash records the first call itself, so this early exit happens at most once
        // per stored setting.
        if (shouldSkipSplash()) {
            AppLogger.log("$LOG_TAG getAdConfig: skip first splash ad call", true)
            goMainDelayed()
            return
        }
        // A non-null test channel loads that platform directly, bypassing the backend and the
        // queue.
        testAdChannel()?.let {
            testPlatform(it)
            return
        }
        // Any exception in the block, including failures that requestJson raises, routes to
        // goMainDelayed rather than trying platforms.
        activity.lifecycleScope.launchSafely(onError = {
            goMainDelayed()
        }) {
            val size = getScreenSizeParam()
            // Set before the network call so backend latency counts toward the minimum splash time
            // in goMainDelayed.
            startTime = System.currentTimeMillis()
            var url =
                if (useTestHost) {
                    if (AppSettings.instance.isHostDebug()) "https://base-d.apps-one.example/base/ad/splash?size=$size"
                    else "https://base.apps-one.example/base/ad/splash?size=$size"
                } else {
                    if (AppSettings.instance.isHostDebug()) "https://base-d.apps-two.example/base/ad/splash?size=$size"
                    else "https://base.apps-two.example/base/ad/splash?size=$size"
                }
            val entity: SplashAdEntity = requestJson(url)
            Logger.log("SplashAdEntity: $entity")
            // Only a positive interval is stored in the shared companion value; zero or negative
            // leaves the previous value in place.
            entity.adInterval.takeIf { it > 0 }?.let {
                setTimeout(it)
            }
            handleAdEntity(entity)
        }
    }

    abstract fun testAdChannel(): AdPlatform?

    private fun handleAdEntity(entity: SplashAdEntity) {
        splashEntity = entity
        AppLogger.debug("showAd: $entity")
        // unifiedList takes every non-SDK item plus SDK items of type 0, and allList takes only the
        // non-SDK items. In all-ads mode only allList is used.
        val unifiedList = mutableListOf<SplashAdItemEntity>()
        val allList = mutableListOf<SplashAdItemEntity>()
        entity.splashes.forEach {
            // Items that are not showable are dropped before either list is built.
            if (!it.isShowable) return@forEach
            if (!it.isSdkAd) {
                unifiedList.add(it)
                allList.add(it)
                return@forEach
            }
            if (it.type == 0) {
                unifiedList.add(it)
            }
        }
        // All-ads mode never consults adPlatformConfigs; with no showable non-SDK item it leaves
        // directly.
        if (isAllAdsMode()) {
            if (allList.isNotEmpty()) showImageAd(allList)
            else goMainDelayed()
        } else if (unifiedList.isNotEmpty()) {
            showImageAd(unifiedList)
        } else {
            // Platform configs are used only when no showable item qualified; names failing
            // isNameValid are dropped and the rest are appended to the queue in server order.
            if (entity.adPlatformConfigs.isNotEmpty()) {
                val list = entity.adPlatformConfigs.filter { it.isNameValid() }
                for (item in list) {
                    platformQueue.offer(item)
                }
                playNextPlatform()
                return
            }
            goMainDelayed()
        }
    }

    /**
     * The 200 ms delay runs before loading; because the queue is not filled on this path, an
     * onError here finds it empty and falls back to goMainDelayed.
     */
    fun testPlatform(platform: AdPlatform) {
        activity.lifecycleScope.launchSafely {
            delay(200)
            AppLogger.log("$LOG_TAG testPlatform: $platform", true)
            playSplashAd(platform)
        }
    }

    // 只在第一次调用开屏广告时跳过
    fun shouldSkipSplash(): Boolean {
        // Returns true at most once: the first call with the switch on writes the key and returns
        // true, later calls see the key set and return false; the cast assumes getValue returns
        // the default's Boolean type.
        if (!skipFirstSplashAd()) return false
        val settings = AppSettings.instance
        val key = "key_has_called_splash_ad"
        if (settings.getValue(key, false) as Boolean) return false
        settings.putValue(key, true)
        return true
    }

    abstract fun skipFirstSplashAd(): Boolean

    abstract fun isAllAdsMode(): Boolean

    /**
     * Both labels get the same top margin, topOffset plus the dp15 dimension in pixels; for
     * example, topOffset 60 with dp15 resolving to 45 px gives 105.
     */
    fun applyInfoMargins() {
        tvInfo.setMargins(
            top = topOffset + activity.resources.getDimension(R.dimen.dp15).toInt()
        )
        tvSkip.setMargins(
            top = topOffset + activity.resources.getDimension(R.dimen.dp15).toInt()
        )
    }

    /**
     * Maps the pixel width to a size bucket string: 720 gives "800x480", 1080 gives "1280x720",
     * and 1440 gives "1920x1080".
     */
    private fun getScreenSizeParam(): String {
        val width = ScreenUtils.getWidth(activity)
        return when {
            width <= 800 -> "800x480"
            width <= 1280 -> "1280x720"
            else -> "1920x1080"
        }
    }

    /**
     * Only US, TT and GDT get handling here; success callbacks for other platforms take no action
     * in this method.
     */
    override fun onAdSuccess() {
        AppLogger.log("$LOG_TAG callback success: platform=$currentPlatform", true)
        when (currentPlatform) {
            AdPlatform.US -> showUsAd()
            AdPlatform.TT -> showTtAd()
            AdPlatform.GDT -> onGdtAd()
            else -> {}
        }
    }

    fun onGdtAd() {}

    /**
     * Called after Coil loads the image; it reports SUCCESS for the chosen item and sets up the
     * labels, countdown and click handling.
     */
    fun showUsAd() {
        val item = currentItem ?: return
        splashImage.show()
        val reporter = AdReporter(item.adId, item.id.toString(), "", item.adSlot)
        reporter.report(AdReportEvent.SUCCESS)
        // The info label is changed only outside all-ads mode and only for SDK items (type 0 in
        // the unified list) when passAdTitle is non-empty.
        if (isAllAdsMode()) {
            tvInfo.hide()
        } else {
            if (item.isSdkAd && !splashEntity?.passAdTitle.isNullOrEmpty()) {
                tvInfo.visibility = if (shouldShowInfo()) View.VISIBLE else View.GONE
                tvInfo.text = splashEntity?.passAdTitle ?: ""
                tvInfo.setOnClickListener {
                    onSkipClick(it)
                }
            }
        }


        // Integer division of milliseconds, so 5500 gives 5 ticks and 800 gives 0, which makes the
        // first tick leave immediately.
        var tick = item.duration / 1000
        startCountdown(tick) {
            reporter.report(AdReportEvent.CLOSE)
        }
        splashImage.setOnClickListener {
            onAdClick(reporter, it)
        }
    }

    abstract fun shouldShowInfo(): Boolean


    /**
     * TT ads use a fixed five-second countdown, and resetSkipText first sets the label to match.
     */
    fun showTtAd() {
        val reporter = AdReporter(AdPlatform.TT)
        resetSkipText()

        startCountdown(5) {
            reporter.report(AdReportEvent.CLOSE)
        }
    }

    /**
     * currentPlatform is set to US before loading, so the Coil success listener routes through
     * onAdSuccess to showUsAd.
     */
    private fun showImageAd(data: List<SplashAdItemEntity>?) {
        currentPlatform = AdPlatform.US
        platformList = data
        data ?: return
        // nextInt needs a non-empty list; both callers check for that before calling.
        val randomIndex = Random().nextInt(data.size)
        val item = data[randomIndex]
        currentItem = item
        val imageUrl = item.imageUrl
        val context = splashImage.context
        val imageLoader = context.imageLoader
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .target(splashImage)
            .listener(object : ImageRequest.Listener {
                override fun onStart(request: ImageRequest) {}
                override fun onCancel(request: ImageRequest) {}
                override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                    onAdSuccess()
                }

                override fun onError(request: ImageRequest, throwable: Throwable) {
                    // An image load error leaves the splash through goMain instead of trying the
                    // next platform.
                    onAdFinished()
                }
            })
            .build()
        imageLoader.enqueue(request)
    }

    /**
     * Consumes one config per call; an empty queue ends the chain through goMainDelayed.
     */
    private fun playNextPlatform() {
        if (platformQueue.isEmpty()) {
            AppLogger.log("$LOG_TAG playPlatformAd: queue empty, fallback to goMainDelay", true)
            goMainDelayed()
            return
        }
        // Non-null because the empty case returned above.
        val item = platformQueue.poll()!!
        val platformName = item.name
        AppLogger.log(
            "$LOG_TAG playPlatformAd: platform=$platformName, remainQueue=${platformQueue.size}",
            true
        )
        platformImage?.also {
            // Style 0 shows platformImage and any other style hides it; this is skipped when no
            // platformImage was assigned.
            it.setVisible(item.style == 0)
        }
        val platform = AdPlatform.fromName(platformName)
        when (platform) {
            // A US entry triggers a second backend call for third-party image items instead of an
            // SDK load.
            AdPlatform.US -> fetchPlatformList()
            else -> playSplashAd(platform)
        }
    }

    /**
     * Unlike requestSplashAd, a failure or an empty result here moves to the next queued platform;
     * startTime is reset, so the minimum delay counts from this request.
     */
    fun fetchPlatformList() {
        activity.lifecycleScope.launchSafely(onError = { playNextPlatform() }) {
            val size = getScreenSizeParam()
            startTime = System.currentTimeMillis()
            var url = if (useTestHost) {
                if (AppSettings.instance.isHostDebug()) {
                    "https://base-d.apps-one.example/base/ad/third/splash?size=$size"
                } else {
                    "https://base.apps-one.example/base/ad/third/splash?size=$size"
                }
            } else {
                if (AppSettings.instance.isHostDebug()) {
                    "https://base-d.apps-two.example/base/ad/third/splash?size=$size"
                } else {
                    "https://base.apps-two.example/base/ad/third/splash?size=$size"
                }
            }
            // The List type sends requestJson down its list branch, which resolves the element
            // class by name.
            val allList: List<SplashAdItemEntity> = requestJson(url)
            val list = allList.filter { it.isShowable }
            if (list.isEmpty()) {
                playNextPlatform()
            } else {
                showImageAd(list)
            }
        }
    }

    /**
     * currentPlatform is recorded first so later listener callbacks know which branch to take in
     * onAdSuccess.
     */
    private fun playSplashAd(platform: AdPlatform) {
        AppLogger.log("$LOG_TAG playSplashAD: platform=$platform", true)
        currentPlatform = platform

        val posId: String? = AdPlatformGate.INSTANCE.getChannelId(platform)
        // A missing position id skips this platform and tries the next queued one.
        if (posId == null) {
            AppLogger.log(
                "$LOG_TAG playSplashAD: posId is null for platform=$platform, try next",
                true
            )
            playNextPlatform()
            return
        }

        AppLogger.log("$LOG_TAG playSplashAD: platform=$platform, posId=$posId", true)

        // A new loader is made for each attempt; this object receives its callbacks.
        val loader = PlatformSplashLoader(activity, posId, adContainer, this)

        // No loader method is called for any platform besides these four.
        when (platform) {
            AdPlatform.GDT -> loader.loadGdt()
            AdPlatform.TT -> loader.loadTt()
            AdPlatform.AdMob -> loader.loadAdMob()
            AdPlatform.PAG -> loader.loadPag()
            else -> {}
        }
    }

    /**
     * Leaves immediately, with no minimum delay.
     */
    override fun onAdFinished() {
        AppLogger.log("$LOG_TAG callback finish: platform=$currentPlatform", true)
        goMain()
    }

    override fun onError(code: Int, message: String) {
        AppLogger.log(
            "$LOG_TAG callback error: platform=$currentPlatform, code=$code, message=$message",
            true
        )
        // Each error moves to the next queued platform; once the queue is empty this leads to
        // goMainDelayed.
        playNextPlatform()
    }

    private fun goMain() {
        val hasPrivacy = DeviceSecurity.isSecure()
        AppLogger.log(
            "$LOG_TAG goMain: canJump=$canJump, hasPrivacy=$hasPrivacy, currentAd=$currentPlatform",
            true
        )
        // If either check fails nothing is scheduled; the next goMain attempt comes from onResume
        // or a later callback.
        if (canJump && hasPrivacy) {
            closeSplash()
            activity.finish()
        }
    }

    /**
     * On paths without a backend response (such as testPlatform) only the skip label is updated.
     */
    fun resetSkipText() {
        tvSkip.show()
        tvSkip.text = "跳过 5S"
        val entity = splashEntity ?: return
        tvInfo.visibility = if (shouldShowInfo()) View.VISIBLE else View.GONE
        tvInfo.text = entity.passAdTitle
        tvInfo.setOnClickListener {
            onInfoClick(entity, it)
        }
    }

    /**
     * Runs on a background Timer thread, with each tick posted to the UI thread; the first tick is
     * immediate. For 3 seconds the label shows 3, 2, 1 at 0, 1 and 2 s, and at 3 s the timer is
     * cancelled and goMain is called.
     */
    fun startCountdown(seconds: Int, onClose: () -> Unit) {
        tvSkip.show()
        var tickCount = seconds
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    activity.runOnUiThread {
                        if (tickCount > 0) {
                            tvSkip.text = "跳过 ${tickCount}S"
                            tickCount--
                        } else {
                            timer?.cancel()
                            timer = null
                            // The timer field is cleared before leaving so onDestroy has nothing
                            // left to cancel.
                            goMain()
                        }
                    }
                }
            }, 0, TimeUnit.SECONDS.toMillis(1))
        }
        // Skipping runs the caller's close report before goMain.
        tvSkip.setOnClickListener { onCloseClick(onClose, it) }
    }

    fun onSkipClick(view: View) {
        // Clearing canJump first means returning to this activity triggers goMain through
        // onResume.
        canJump = false
        openSplashUrl(splashEntity!!.passAdUrl)
    }

    fun onAdClick(reporter: AdReporter, view: View) {
        val url = currentItem!!.clickUrl
        // An empty click URL is ignored and no CLICK event is reported.
        if (url.isEmpty()) return
        reporter.report(AdReportEvent.CLICK)
        openClickUrl(url)
    }

    fun onInfoClick(entity: SplashAdEntity, view: View) {
        canJump = false
        openSplashUrl(entity.passAdUrl)
    }

    fun onCloseClick(closeReport: () -> Unit, view: View) {
        closeReport()
        goMain()
    }

    /**
     * Cancelling the timer stops ticks from posting goMain to a destroyed activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AppLogger.debug("SplashManager onDestroy")
        timer?.cancel()
        timer = null
    }

    /**
     * A new client is built for every request, with 1-second connect, read and write timeouts and
     * no retry, so a slow backend fails quickly into the onError paths.
     */
    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient().newBuilder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .writeTimeout(1, TimeUnit.SECONDS).apply {
                // Common parameters are always added; full-body logging is added only when debug
                // is enabled.
                addInterceptor(CommonParamsInterceptor())
                if (AppSettings.isDebugEnabled()) {
                    addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.BODY
                    })
                }
            }.build()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        AppLogger.debug("SplashManager onPause")
        // A countdown end or finish callback that arrives while paused does not finish the
        // activity; onResume does it instead.
        canJump = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        AppLogger.debug("SplashManager onResume")
        // On a normal resume canJump is already true and nothing happens; after a pause or a URL
        // open it triggers the deferred exit.
        if (!canJump) {
            canJump = true
            goMain()
        }
    }

    private fun goMainDelayed() {
        if (!canJump) {
            AppLogger.log("$LOG_TAG goMainDelay skipped: canJump=$canJump", true)
            return
        }
        // Keeps the splash up for at least maxDelayMs after startTime: a request taking 180 ms
        // waits 320 more, and one taking 900 ms is clamped to 500 and waits 0.
        val diff = (System.currentTimeMillis() - startTime).coerceAtMost(maxDelayMs)
        val delayMillis = maxDelayMs - diff
        AppLogger.log(
            "$LOG_TAG goMainDelay schedule: diff=$diff, delay=$delayMillis, currentAd=$currentPlatform",
            true
        )
        activity.lifecycleScope.launchSafely {
            delay(delayMillis)
            goMain()
        }
    }

    abstract val topOffset: Int

    abstract fun openSplashUrl(url: String?)

    abstract fun openClickUrl(url: String)

    abstract fun closeSplash()

    companion object {
        // Shared by all instances and written only through setTimeout.
        private var timeout: Int = 60

        fun setTimeout(timeout: Int) {
            this.timeout = timeout
        }
    }

    /**
     * Wraps an asynchronous OkHttp call as a suspend function and uses the reified T to choose how
     * the body is parsed; each path resumes the continuation exactly once.
     */
    private suspend inline fun <reified T : Any> requestJson(url: String): T {
        val okHttpClient = createHttpClient()

        val request = GetRequest(
            RequestOptions(
                url = url,
                okHttpClient = okHttpClient
            )
        )
        return suspendCancellableCoroutine { continuation ->
            try {
                val okCall = request.newCall()

                okCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Logger.log("networklog onFailure")
                        // Transport failures surface as ResponseException carrying the IO message,
                        // or an empty string if there is none.
                        continuation.resumeWithException(ResponseException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Logger.log("networklog onResponse code: ${response.code()}")
                        val options = request.context()
                        Logger.log("networklog HandleResponseUtil handle code: ${response.code()}")
                        // Any non-success status except 500 fails with the status message; a 500
                        // is let through so its JSON error payload can be checked.
                        if (!response.isSuccessful && response.code() != 500) {
                            response.close()
                            continuation.resumeWithException(ResponseException(response.message()))
                            return
                        }

                        try {
                            Logger.log("networklog handleResponse response code: ${response.code()} body: ${response.body()}")
                            val requestUrl = response.request().url()
                            val httpContent = response.body()?.string() ?: ""
                            val result: T
                            // An empty body is accepted only when T is Any and yields a
                            // placeholder; for any other T it fails below.
                            if (httpContent.isEmpty() && T::class == Any::class) {
                                result = Any() as T
                            } else {
                                if (httpContent.isEmpty()) throw ResponseException("response 数据为空")

                                // A 500 body that is not a recognised JSON error response becomes
                                // ServerErrorException; one that is recognised is passed to
                                // handleResponse like a normal JSON body.
                                if (response.code() == 500) {
                                    if (!JsonChecks.isJson(httpContent) || !HandleResponseUtil.isErrorResponse(
                                            JSONObject(httpContent)
                                        )
                                    ) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }
                                    HandleResponseUtil.handleResponse(
                                        httpContent,
                                        options.handleError,
                                        requestUrl
                                    )
                                } else if (JsonChecks.isJson(httpContent)) {
                                    // 处理普通JSON响应
                                    HandleResponseUtil.handleResponse(
                                        httpContent,
                                        options.handleError,
                                        requestUrl
                                    )
                                }

                                // For encrypted options the data field must pass signature
                                // verification, then the decrypted JSON must echo this request's
                                // id in qzRequestId before its inner data is parsed.
                                result = if (options.isEncrypted) {
                                    // 处理加密数据：校验签名、解密并核对请求 ID
                                    val json = JSONObject(httpContent)
                                    val sign = json.optString("sign")
                                    val data = json.optString("data")

                                    if (!SecurityUtil.verifySignature(data, sign)) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val decryptedContent = SecurityUtil.decryptString(data)
                                    val jsonObject = JSONObject(decryptedContent)

                                    if (jsonObject.optString("qzRequestId") != options.requestId) {
                                        throw ServerErrorException("服务器错误", 500)
                                    }

                                    val content = jsonObject.optString("data")
                                    val moshi = MoshiHolder.moshi
                                    // Moshi needs a parameterized type for lists, so the element
                                    // class is loaded by the KType's string name; this resolves
                                    // only for plain non-null class element types.
                                    val parsed: T? = if (T::class == List::class) {
                                        val elementType = typeOf<T>().arguments.first().type
                                        if (elementType == null) {
                                            null
                                        } else {
                                            val elementClass =
                                                if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString())
                                                else String::class.java
                                            val type = Types.newParameterizedType(List::class.java, elementClass)
                                            moshi.adapter<T>(type).fromJson(content)
                                        }
                                    } else {
                                        moshi.adapter(T::class.java).fromJson(content)
                                    }
                                    parsed ?: throw JsonParseException("moshi fromJson return null json: $content")
                                } else if (T::class == Any::class) {
                                    Any() as T
                                } else if (T::class == List::class) {
                                    if (httpContent.isEmpty() || httpContent == "{}") {
                                        val elementType = typeOf<T>().arguments.first().type
                                            ?: throw JsonParseException("typeOf return null")
                                        val elementClass =
                                            if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString())
                                            else String::class.java
                                        val type = Types.newParameterizedType(List::class.java, elementClass)
                                        MoshiHolder.moshi.adapter<T>(type).fromJson("[]")
                                            ?: throw JsonParseException("moshi fromJson return null json: []")
                                    } else {
                                        var arrayDataString = httpContent
                                        // If JsonChecks accepts the body, it is parsed as an
                                        // object and its data field is used (empty when absent);
                                        // otherwise the body itself is parsed as the array.
                                        if (JsonChecks.isJson(arrayDataString)) {
                                            arrayDataString = JSONObject(arrayDataString).optString("data")
                                        }
                                        val elementType = typeOf<T>().arguments.first().type
                                            ?: throw JsonParseException("typeOf return null")
                                        val elementClass =
                                            if (elementType.toString() != String::class.qualifiedName) Class.forName(elementType.toString())
                                            else String::class.java
                                        val type = Types.newParameterizedType(List::class.java, elementClass)
                                        MoshiHolder.moshi.adapter<T>(type).fromJson(arrayDataString)
                                            ?: throw JsonParseException("moshi fromJson return null json: $arrayDataString")
                                    }
                                } else {
                                    // 非加密数据：优先取 data 字段
                                    val adapter = MoshiHolder.moshi.adapter(T::class.java)
                                    val json = JSONObject(httpContent)
                                    // The data field is used when present and non-null, otherwise
                                    // the whole body; JSONObject throws for non-object bodies,
                                    // which the catch below reports.
                                    val content = if (!json.isNull("data")) {
                                        json.optString("data")
                                    } else {
                                        httpContent
                                    }
                                    // String results are returned as raw text without Moshi.
                                    if (T::class.java == String::class.java) {
                                        content as T
                                    } else {
                                        adapter.fromJson(content)
                                            ?: throw JsonParseException("moshi fromJson return null content: $httpContent")
                                    }
                                }
                                Logger.log("okhttp result :$result")
                            }
                            // Parse and validation failures are reported through ExceptionMapper
                            // and ErrorReporter, then rethrown to the suspended caller.
                            continuation.resume(result)
                        } catch (e: Exception) {
                            ErrorReporter.report(ExceptionMapper.map(e))
                            continuation.resumeWithException(e)
                        }
                    }
                })

                // Cancelling the coroutine, for example when lifecycleScope is destroyed, also
                // cancels the HTTP call.
                continuation.invokeOnCancellation {
                    if (!okCall.isCanceled()) {
                        okCall.cancel()
                    }
                }
            } catch (e: Exception) {
                // Exceptions from creating or enqueuing the call are wrapped in ResponseException.
                continuation.resumeWithException(ResponseException(e.message ?: ""))
            }

        }
    }

}
