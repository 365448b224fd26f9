/*
 * Draws a dial gauge on a Compose Canvas: a full ring track, degree labels from 0 to 360 every 20,
 * tick marks every 5, and a triangular needle over a round hub. The caller's MutableFloatState is
 * read as the needle angle in degrees, clockwise from the top. Because it is read inside the draw
 * block, changing its value redraws the canvas. Night mode only switches labels and ticks between
 * white and black.
 */
package com.zensanex.opensyde.screens

import android.content.res.Configuration
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * The progress value is not clamped, so values past 360 simply keep turning the needle around the
 * dial.
 */
@Composable
fun SpeedoMeter(
    progress: MutableFloatState,
    trackColor: Color = Color(0xFF14B8A6),
    needleColor: Color = Color(0xFFF59E0B),
    containerColor: Color = MaterialTheme.colorScheme.surface,
    modifier: Modifier = Modifier
){
    val context = LocalContext.current
    // Labels and ticks are drawn white in night mode, black otherwise
    val isDarkTheme = when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
        // Undefined or unknown night modes fall through to the light colours.
        Configuration.UI_MODE_NIGHT_NO -> false
        Configuration.UI_MODE_NIGHT_YES -> true
        else -> false
    }

    Canvas(
        modifier = modifier
    ){
        val strokeWidth = 20.dp.toPx()
        // Keeps one stroke width of margin; for example, a 600px canvas at 2px per dp gives a 40px
        // stroke and a radius of 300 - 40 = 260px.
        val radius = (size.minDimension / 2 - strokeWidth)
        // With no size or topLeft given, the ring spans the whole canvas bounds rather than
        // following the computed radius.
        drawArc(
            color = trackColor,
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            style = Stroke(
                width = strokeWidth,
                cap = StrokeCap.Round,
            )
        )

        val needleLength = radius * 0.75f
        val center = Offset(size.width / 2f, size.height / 2f)
        // Canvas angle 0 points right and grows clockwise because y points down. Subtracting 90
        // moves 0 to the top, so progress 50 gives -40°, which points up and to the right.
        val angleProgress = progress.floatValue - 90f
        val path = Path()
        val angle = Math.toRadians(angleProgress.toDouble()).toFloat()
        val tip = Offset(
            x = center.x + needleLength * cos(angle).toFloat(),
            y = center.y + needleLength * sin(angle).toFloat()
        )
        // The base corners lie perpendicular to the needle, 50px either side of the centre, which
        // gives a 100px-wide base.
        val leftAngle = Math.toRadians((angleProgress - 90f).toDouble()).toFloat()
        val rightAngle = Math.toRadians((angleProgress + 90f).toDouble()).toFloat()

        val baseWidth = 50f
        val base1 = Offset(
            x = center.x + baseWidth * cos(leftAngle).toFloat(),
            y = center.y + baseWidth * sin(leftAngle).toFloat()
        )
        val base2 = Offset(
            x = center.x + baseWidth * cos(rightAngle).toFloat(),
            y = center.y + baseWidth * sin(rightAngle).toFloat()
        )

        path.moveTo(tip.x, tip.y)
        path.lineTo(base1.x, base1.y)
        path.lineTo(base2.x, base2.y)
        path.close()

        val textRadius = radius - 20.dp.toPx()
        // Labels use the same minus-90 shift as the needle, so a label's number matches the
        // progress value that points at it.
        for (i in 0..360 step 20) {
            val textAngle = Math.toRadians((i - 90).toDouble()).toFloat()
            val textX = size.center.x + (textRadius * 0.99f) * cos(textAngle).toFloat()
            val textY = size.center.y + (textRadius * 0.99f) * sin(textAngle).toFloat()

            drawContext.canvas.nativeCanvas.apply {
                drawText(
                    i.toString(),
                    textX,
                    textY,
                    android.graphics.Paint().apply {
                        color = if (isDarkTheme) android.graphics.Color.WHITE else android.graphics.Color.BLACK
                        textSize = 30f
                        textAlign = android.graphics.Paint.Align.CENTER
                    }
                )
            }
        }

        for (i in 0..360 step 5) {
            val tickAngle = Math.toRadians((i - 90).toDouble()).toFloat()
            val tickLength = if (i % 20 == 0) 15.dp.toPx() else 5.dp.toPx()
            // Major ticks start at radius - 8dp and run 15dp. Minor ticks start at radius + 2dp
            // and run 5dp. Both end at radius + 7dp.
            val tickRadius = if (i % 20 == 0) radius - 8.dp.toPx() else radius - 8.dp.toPx() + 10.dp.toPx()
            val tickX1 = size.center.x + (tickRadius * cos(tickAngle).toFloat())
            val tickY1 = size.center.y + (tickRadius * sin(tickAngle).toFloat())
            val tickX2 = size.center.x + ((tickRadius + tickLength) * cos(tickAngle).toFloat())
            val tickY2 = size.center.y + ((tickRadius + tickLength) * sin(tickAngle).toFloat())

            drawLine(
                color = if (isDarkTheme) Color.White else Color.Black,
                start = Offset(tickX1, tickY1),
                end = Offset(tickX2, tickY2),
                strokeWidth = if (i % 20 == 0) 2.dp.toPx() else 1.dp.toPx()
            )
        }

        // The hub is drawn before the needle so the needle stays on top. Both come after the
        // labels and ticks so they cover them.
        drawCircle(
            color = needleColor,
            radius = 50f,
            center = center
        )

        drawPath(path = path, color = needleColor)
    }
}

@Preview
@Composable
private fun SpeedoMeterPreview(){
    val modifier = Modifier
        .safeDrawingPadding()
        .padding(20.dp)
        .size(300.dp)

    // remember keeps this state across recompositions, and 50 points the needle at the 50 mark.
    val angle = remember { mutableFloatStateOf(50f) }

    SpeedoMeter(angle, modifier = modifier)
}
