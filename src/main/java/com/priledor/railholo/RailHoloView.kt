/*
 * Draws a circular holographic badge: a radial gradient whose centre orbits on a timer, a white
 * veil that fades in the first second, and a logo on top. run loops on a Handler, rebuilds the
 * shader and invalidates. onDraw paints the circle and the logo. Accelerometer input moves the
 * point the gradient orbits. onResume starts the loop and the sensor, and onPause or detachment
 * stops them.
 */
package com.priledor.railholo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RadialGradient
import android.graphics.Shader
import android.hardware.SensorManager
import android.os.Handler
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class RailHoloView(context: Context, attrs: AttributeSet) : View(context, attrs),
    Runnable,
    OrientationHelper.OrientationChangedListener {

  private companion object {

    /**
     * Integer division makes this 16, used both as the time step and as the repost delay.
     */
    const val FRAME_DELAY = 1000 / 60 // aim for 60fps

    /**
     * One full orbit of the gradient centre takes 4000 ms of counted time.
     */
    const val ROTATION_MILLIS: Int = 4000

    const val TRANSPARENCY_FADE = 1000f

    const val GRAVITY = 9.81f
  }

  private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  private val filterPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  private val logoPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  private var customLogo : Bitmap? = null

  private val viewHandler = Handler()

  /**
   * Counted animation time in ms; it grows by FRAME_DELAY per run and is never reset.
   */
  private var totalDuration = 0L

  /**
   * Half the smaller side, set in onDraw and read by run and onOrientationChanged; it is 1 before
   * the first draw.
   */
  private var viewRadius = 1

  /**
   * Point the gradient orbits, in view pixels, moved by accelerometer input.
   */
  private var offsetX : Int = 0

  private var offsetY = 1

  /**
   * Custom gradient colours; a zero first entry means they are unset.
   */
  private val holoColorList = intArrayOf(0, 0, 0, 0, 0)

  private val colorList = intArrayOf(
    getColor(R.color.dark_orange),
    getColor(R.color.cherry_red),
    getColor(R.color.darkish_purple),
    getColor(R.color.water_blue),
    getColor(R.color.dark_aquamarine)
  )

  private val sizeList = floatArrayOf(0f, 0.25f, 0.5f, 0.8f, 1.0f)

  private val logoCentre: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.logo_cutout)

  private val orientationHelper = OrientationHelper(ContextCompat.getSystemService(context, SensorManager::class.java) as SensorManager)

  init {
    gradientPaint.strokeWidth = 1f
    gradientPaint.style = Paint.Style.FILL
  }

  /**
   * run reposts itself, so each call starts another loop; pair every call with onPause.
   */
  fun onResume() {
    viewHandler.post(this)
    orientationHelper.start(this)
  }

  fun onPause() {
    orientationHelper.stop()
    viewHandler.removeCallbacks(this)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Example: a 300 by 200 view gives viewRadius 100.
    viewRadius = min(width, height).div(2)
    val centreX = (canvas.width / 2).toFloat()
    val centreY = (canvas.height / 2).toFloat()
    val rad = viewRadius.toFloat()

    canvas.drawCircle(centreX, centreY, rad, gradientPaint)
    canvas.drawCircle(centreX, centreY, rad, filterPaint)
    
    val logo = customLogo ?: logoCentre
    canvas.drawBitmap(
        logo,
        centreX - logo.width / 2,
        centreY - logo.height / 2,
        logoPaint
    )
  }

  private fun getColor(colorRes: Int): Int {
    return ContextCompat.getColor(context, colorRes)
  }

  override fun run() {
    totalDuration += FRAME_DELAY
    // Example: totalDuration 1600 gives angleDeg 1600*360/4000 = 144, using whole-number
    // arithmetic.
    val oscillated = (totalDuration % ROTATION_MILLIS)

    val angleDeg = (oscillated * 360 / ROTATION_MILLIS).toFloat()
    val radius = (viewRadius * 6)

    val angleRad = Math.toRadians(angleDeg.toDouble())
    val circleRad = viewRadius * 2.0

    val gradientX = offsetX + (circleRad * cos(angleRad)).toFloat()
    val gradientY = offsetY + (circleRad * sin(angleRad)).toFloat()

    // A new shader is built each frame because a RadialGradient's centre is fixed when it is
    // created.
    val gradient = RadialGradient(gradientX, gradientY, radius.toFloat(), colorList(), sizeList, Shader.TileMode.CLAMP)

    gradientPaint.shader = gradient
    gradientPaint.maskFilter =  BlurMaskFilter(1.0f, BlurMaskFilter.Blur.INNER)

    // Example: at 496 ms fadeIn is 0.504 (alpha 128). From about 700 ms the 0.3 floor holds (alpha
    // 76), and after 1000 ms the last colour stays.
    if(totalDuration < TRANSPARENCY_FADE) {
      val fadeIn = max(1 - (totalDuration / TRANSPARENCY_FADE), 0.3f)
      val newIntColor = ColorUtils.setAlphaComponent(getColor(R.color.white), (fadeIn * 255).toInt())
      filterPaint.color = newIntColor
    }

    invalidate()
    viewHandler.postDelayed(this, FRAME_DELAY.toLong())
  }

  private fun colorList(): IntArray {
    // Zero in the first slot, the initial state, selects the default colours.
    if (holoColorList[0] == 0) return colorList
    return holoColorList
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    onPause()
  }

  override fun onOrientationChanged(accelerationX: Float, accelerationY: Float) {
    // Updates are skipped while both offsets are zero; offsetY starts at 1, so they run at first.
    if (offsetX == 0 && offsetY == 0) return

    val ox = accelerationX / GRAVITY
    val oy = accelerationY / GRAVITY
    val newOy = if (oy < 0.5f) 0.5f else oy
    val kernel = viewRadius * 5f

    val newOx = (ox * kernel).toInt()

    // Each update moves a quarter of the way to its target. Example: viewRadius 100 gives kernel
    // 500. oy 0.2 is raised to 0.5, so the target is 250 and offsetY goes from 1 to 1 + 249/4 =
    // 63.
    offsetX += (newOx - offsetX) / 4
    offsetY += ((newOy * kernel).toInt() - offsetY) / 4
  }

  /**
   * Takes a colour resource id; SRC_IN repaints the logo's opaque pixels in that colour.
   */
  fun setBaseColor(baseColor : Int) {
    logoPaint.colorFilter = PorterDuffColorFilter(getColor(baseColor), PorterDuff.Mode.SRC_IN)
  }

  /**
   * Copies up to five colours; a shorter array is padded with the defaults, and extra entries are
   * ignored.
   */
  fun setHoloColours(holoColorList: IntArray) {
    for (i in colorList.indices) {
      this.holoColorList[i] = if (i < holoColorList.size) holoColorList[i] else colorList[i]
    }
  }

  /**
   * Takes a drawable resource id; onDraw draws this bitmap instead of the bundled cutout.
   */
  fun setCustomLogo(customLogo : Int) {
    this.customLogo = BitmapFactory.decodeResource(resources, customLogo)
  }
}
