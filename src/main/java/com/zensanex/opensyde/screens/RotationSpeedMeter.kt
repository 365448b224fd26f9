/*
 * Draws a dial gauge on a Compose Canvas for a speed of 0 to 1000. The speed is read from the
 * MutableFloatState each time the canvas draws, clamped, and mapped onto a 270° scale that starts
 * at the bottom left and runs clockwise to the bottom right. The layers are drawn in order: arc,
 * value labels, tick marks, then the pointer hub and triangle on top. Label and tick colour
 * follows the system night-mode setting, not the theme.
 */
package com.zensanex.opensyde.screens

import android.content.res.Configuration
import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zensanex.opensyde.theme.BLETheme
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun RotationSpeedMeter(
    speed: MutableFloatState,
    arcColor: Color = Color(0xFF14B8A6),
    pointerColor: Color = Color(0xFFF59E0B),
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    modifier: Modifier = Modifier

) {
    // Reads the device configuration rather than MaterialTheme, so an app theme that differs from
    // system night mode still gets white or black text and ticks by the system setting.
    val isDarkMode = (LocalContext.current.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    Canvas(modifier = modifier) {
        val arcThickness = 20.dp.toPx()
        val maxSpeed = 1000f
        val minSpeed = 0f
        val arcRadius = size.minDimension / 2 - arcThickness
        // No topLeft or size is given, so the arc spans the canvas bounds; labels and ticks use
        // arcRadius, which is inset by the stroke width.
        drawArc(
            color = arcColor,
            startAngle = -225f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = arcThickness, cap = StrokeCap.Round)
        )

        // The hub sits slightly above the canvas centre, unlike labels and ticks, which use
        // center; for a height of 400 px its y is about 191.4 against 200.
        val speedometerOffset = Offset(
            x = size.width / 2,
            y = size.height / 2.09f
        )

        val speedClamped = speed.floatValue.coerceAtLeast(minSpeed).coerceAtMost(maxSpeed)
        // Maps 0..1000 linearly onto -225°..45°, where 0° points right and angles grow clockwise;
        // for example 500 gives -90°, straight up, and 1500 clamps to 1000 and gives 45°.
        val speedAngle = (speedClamped / maxSpeed) * 270f - 225f

        val speedometerArmLength = arcRadius * 0.75f
        // Builds a triangle: the tip lies armLength along speedAngle, and the two base corners lie
        // 50 px to each side at ±90°, so the base is as wide as the 50 px hub circle.
        val pointerPath = Path().apply {
            moveTo(
                x = speedometerOffset.x + cos(Math.toRadians(speedAngle.toDouble()).toFloat()) * speedometerArmLength,
                y = speedometerOffset.y + sin(Math.toRadians(speedAngle.toDouble()).toFloat()) * speedometerArmLength
            )
            lineTo(
                x = speedometerOffset.x + cos(Math.toRadians((speedAngle - 90).toDouble()).toFloat()) * 50f,
                y = speedometerOffset.y + sin(Math.toRadians((speedAngle - 90).toDouble()).toFloat()) * 50f
            )
            lineTo(
                x = speedometerOffset.x + cos(Math.toRadians((speedAngle +90 ).toDouble()).toFloat()) * 50f,
                y = speedometerOffset.y + sin(Math.toRadians((speedAngle + 90).toDouble()).toFloat()) * 50f
            )
            close()
        }

        val textRadius = arcRadius - 20.dp.toPx()
        val steps = 10
        val stepAngle = 270f / steps

        // Draws 11 labels, 0 to 1000 in steps of 100, each 27° apart; i = 0 sits at -225° and i =
        // 10 at 45°.
        for (i in 0..steps) {
            val angleDegree = i * 100
            val textAngle = -225f + i * stepAngle
            val angleRad = Math.toRadians(textAngle.toDouble()).toFloat()
            val radFactor = 0.99f
            val textX = center.x + cos(angleRad) * (textRadius * radFactor)
            val textY = center.y + sin(angleRad) * (textRadius * radFactor)

            // A new Paint is made for every label on every draw; the text size is in raw pixels,
            // not dp.
            val paint = Paint().apply {
                color = if (isDarkMode) {
                    android.graphics.Color.WHITE
                } else {
                    android.graphics.Color.BLACK
                }
                textSize = 30f
                textAlign = Paint.Align.CENTER

            }
            drawContext.canvas.nativeCanvas.drawText(
                angleDegree.toString(),
                textX,
                textY,
                paint
            )
        }
        val tickRadius = arcRadius - 8.dp.toPx() // Initial radius for ticks
        val tickLength = 15.dp.toPx() // Length of the long ticks
        val tickShortLength = 5.dp.toPx() // Length of the short ticks
        val tickSpacing = 270f / 10 // Calculate angle between ticks

        // Uses the same 27° spacing as the labels, so every tick lines up with a label.
        for (i in 0..10) {
            val tickAngle = -225f + i * tickSpacing // Calculate angle for each tick
            val tickAngleRad = Math.toRadians(tickAngle.toDouble()).toFloat()

            val isLongTick = i % 2 == 0 // Long tick every alternate interval
            val currentTickLength = if (isLongTick) tickLength else tickShortLength
            // Short ticks start 10 dp further out and are 5 dp long, so they end at the same
            // radius as the long ticks.
            val startSpacing =
                if (isLongTick) tickRadius else tickRadius + 10.dp.toPx() // Adjust starting point for spacing

            val startX =
                center.x + cos(tickAngleRad) * startSpacing
            val startY =
                center.y + sin(tickAngleRad) * startSpacing
            val endX =
                center.x + cos(tickAngleRad) * (startSpacing + currentTickLength)
            val endY =
                center.y + sin(tickAngleRad) * (startSpacing + currentTickLength)

            drawLine(
                color = if (isDarkMode) Color.White else Color.Black,
                start = Offset(startX, startY),
                end = Offset(endX, endY),
                strokeWidth = if (isLongTick) 2.dp.toPx() else 1.dp.toPx()
            )
        }
        // Drawn after the labels and ticks so the hub and pointer cover them where they overlap.
        drawCircle(
            color = pointerColor,
            radius = 50f,
            center = speedometerOffset
        )
        drawPath(
            path = pointerPath,
            color = pointerColor
        )
    }
}

@Preview(
    showBackground = true, showSystemUi = true,
    device = "spec:width=411dp,height=891dp,dpi=420"
)
@Composable
fun SpeedTestScreenPreview() {
    // The theme wraps an empty body, so this preview shows only the themed background and no
    // gauge.
    BLETheme {

    }
}
