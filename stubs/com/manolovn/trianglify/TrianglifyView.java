// Stand-in for Trianglify's TrianglifyView: fills the view with a low-poly mesh of triangles shaded across the theme's primary and accent colours.
package com.manolovn.trianglify;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class TrianglifyView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int startColor;
    private final int endColor;
    private final long seed = new Random().nextLong();
    private float[][] pointsX;
    private float[][] pointsY;

    public TrianglifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary, android.R.attr.colorAccent});
        startColor = a.getColor(0, 0xFF3F51B5);
        endColor = a.getColor(1, 0xFF00BCD4);
        a.recycle();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cell = 48 * getResources().getDisplayMetrics().density;
        int columns = (int) Math.ceil(w / cell) + 1;
        int rows = (int) Math.ceil(h / cell) + 1;
        Random random = new Random(seed);
        pointsX = new float[rows][columns];
        pointsY = new float[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                boolean edgeX = c == 0 || c == columns - 1;
                boolean edgeY = r == 0 || r == rows - 1;
                pointsX[r][c] = c * cell + (edgeX ? 0 : (random.nextFloat() - 0.5f) * cell * 0.8f);
                pointsY[r][c] = r * cell + (edgeY ? 0 : (random.nextFloat() - 0.5f) * cell * 0.8f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pointsX == null) {
            return;
        }
        for (int r = 0; r < pointsX.length - 1; r++) {
            for (int c = 0; c < pointsX[r].length - 1; c++) {
                drawTriangle(canvas, r, c, r, c + 1, r + 1, c);
                drawTriangle(canvas, r, c + 1, r + 1, c + 1, r + 1, c);
            }
        }
    }

    private void drawTriangle(Canvas canvas, int r1, int c1, int r2, int c2, int r3, int c3) {
        float x = (pointsX[r1][c1] + pointsX[r2][c2] + pointsX[r3][c3]) / 3f;
        float y = (pointsY[r1][c1] + pointsY[r2][c2] + pointsY[r3][c3]) / 3f;
        float fraction = Math.max(0f, Math.min(1f, (x / Math.max(1, getWidth()) + y / Math.max(1, getHeight())) / 2f));
        paint.setColor(blend(startColor, endColor, fraction));
        path.reset();
        path.moveTo(pointsX[r1][c1], pointsY[r1][c1]);
        path.lineTo(pointsX[r2][c2], pointsY[r2][c2]);
        path.lineTo(pointsX[r3][c3], pointsY[r3][c3]);
        path.close();
        canvas.drawPath(path, paint);
    }

    private static int blend(int from, int to, float fraction) {
        return Color.argb(255,
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
