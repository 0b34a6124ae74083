/*
 * Draws a scrolling ECG trace on a SurfaceView. Samples enter a blocking queue through
 * addEcgData0, which also recalculates the automatic gain every 1500 samples. A background thread
 * started from surfaceChanged wakes about every sleepTime milliseconds, locks a narrow strip at
 * startX and draws one Bézier segment from the previous point to the next polled sample, wrapping
 * to the left edge past the view width. onSizeChanged and init must run before drawing because
 * they set the strip width, the vertical scale and the queue. The static isRunning and isCanDraw
 * flags gate the loop and the drawing.
 */
package com.evronia.bjmo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evronia.bjmo.R;
import com.evronia.bjmo.utils.MathUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;

public class EcgSurView extends SurfaceView implements SurfaceHolder.Callback {

    public static final float GAIN_X2 = 2f;
    public static final float GAIN_X1 = 1f;
    public static final float GAIN_X0_5 = 0.5f;
    private Thread ecgthread;
    /**
     * These flags are static, so every EcgSurView instance shares them. isRunning is volatile so
     * the drawing thread sees it cleared.
     */
    public static volatile boolean isRunning;
    public static boolean isCanDraw;
    private int mWidth;//控件宽度
    private int mHeight;//控件高度
    private Canvas mCanvas;
    private SurfaceHolder surfaceHolder;
    /**
     * This is the number of samples consumed per frame; init divides the strip width by it to get
     * the x step.
     */
    private static int ecgPerCount = 1;

    // Filled by the caller's thread and polled by the drawing thread.
    private LinkedBlockingQueue<Integer> ecg0Datas = new LinkedBlockingQueue<>();
    private static LinkedList<Integer> ecg1Datas = new LinkedList<>();
    private double ecgXOffset;
    private float ecgYRatio;
    private Rect rect;
    private static int soundId;
    private int wrongcnt;
    private  Paint mPaint;
    private int[] calMaxMinArr;
private int[] maxminavg;
    private float lockWidth;//每次锁定画布的宽度
    private ArrayList<Integer> arrCalMx = new ArrayList<>();

    /** 判断动态增益是否打开 */
    private boolean isAutoGain = true;

    private static String TAG = "EcgSurView";

    //设置界面背景颜色
    private String bgColor = "#bFbFbF";
    //设置波形放大增益
    private float ecgGain = 1.0f;
    //心电数据幅值
    private float ecgMax = 128.0f;
    //波形速度一般设为12.5~25.0mm/s之间
    private int wave_speed = 13;
    //设置刷新时间 毫秒ヾ(◍°∇°◍)ﾉﾞ
    private int sleepTime = 18;
    //空白线宽度
    private int blankLineWidth = 6;

    /**
     * This is the left edge of the next strip; each drawn frame advances it by lockWidth, and it
     * resets to 0 once past mWidth.
     */
    private int startX;
    /**
     * This holds the y of the last drawn point, so each segment joins the previous one, even
     * across frames; init puts it at mid-height.
     */
    private int startY0;
    private int startY1;
    private Context mContext;

    public EcgSurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);

    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setIsRunning(boolean isRunning) {
        EcgSurView.isRunning = isRunning;
    }

    public static boolean isCanDraw() {
        return isCanDraw;
    }

    public static void setIsCanDraw(boolean isCanDraw) {
        EcgSurView.isCanDraw = isCanDraw;
    }

    private void init() {
        // Replacing the queue drops any samples that were queued before a resize or a new surface.
        ecg0Datas = new LinkedBlockingQueue<>();
        rect = new Rect();
        //ecg画面X轴偏移增量
        converXOffset();
        startX = 0;
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.text_blued));
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10.0f);
        //画布背景色
        setBackgroundColor(Color.parseColor(bgColor));
        // With ecgPerCount at 1, each sample advances x by the whole strip width.
        ecgXOffset = lockWidth / ecgPerCount;
        startY0 = mHeight / 2;

        // The y scale maps scaled samples from 128 down to -128 onto the height from top to
        // bottom; a height of 800 gives 800/128/2 = 3.125 px per unit.
        ecgYRatio = mHeight / ecgMax / 2.0f;

        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT); // 设置surfaceView背景透明化

    }


    /*
    * 根据屏幕密度和波形速度(mm/s)计算每次刷新需要前进的像素宽度
    * */
    private void converXOffset() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float densityDpi = dm.densityDpi;
        int widthPixels = dm.widthPixels;
        int height = dm.heightPixels;
        double diagonal = Math.sqrt(widthPixels * widthPixels + height * height);
        // The diagonal cancels out, leaving densityDpi / 25.4, which is pixels per millimetre.
        double d = diagonal / (diagonal / densityDpi * 2.54 * 10);

        // Pixels per frame = px/mm × mm/s × seconds per frame. At 480 dpi that is 18.9 × 13 ×
        // 0.018 ≈ 4.4 px.
        lockWidth = (float) (d * wave_speed * (sleepTime / 1000.0f));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");

        init();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
        // A later change keeps the drawing thread that is already running.
        if (ecgthread == null || !ecgthread.isAlive()) startThread();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged");
        mWidth = w;
        mHeight = h;
        // init runs again here with the real size, because scaling and the mid-line depend on
        // mHeight. Drawing stays off until addEcgData0 accepts another sample.
        init();
        isCanDraw = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");

        isRunning = false;
        try {
            // This blocks until the loop sees the cleared flag and finishes its current frame, so
            // the loop stops touching the surface being destroyed.
            ecgthread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制线程
     */
    public void startThread() {
        // The flag is set before start so that the new loop's first check passes.
        isRunning = true;
        ecgthread = new Thread(drawRunnable);
        ecgthread.start();
    }

    public void stopThread() {
        // The loop ends after its current frame. Unlike surfaceDestroyed, this method does not
        // wait for it, and it also discards queued samples.
        isRunning = false;
        if (ecg0Datas != null) {
            ecg0Datas.clear();
        }
    }
    public void ClearData(){
        // Only a backlog of more than 100 samples is discarded; smaller queues keep playing.
        if (ecg0Datas != null&&ecg0Datas.size()>100) {
            ecg0Datas.clear();
        }
    }
    public void ClearDraw(){
        Canvas c = null;
        try {
            // This repaints the whole surface white. Any exception is swallowed, and the canvas is
            // still posted if it was locked.
            c = getHolder().lockCanvas(null);
            c.drawColor(Color.WHITE);
            Rect r = new Rect(50, 50, 1000, 200);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeWidth(10.0f);
            mPaint.setTextSize(80f);
            mPaint.setColor(Color.WHITE);
            c.drawRect(r,mPaint);//底框线
            mPaint.setColor(Color.BLACK);//心率数字
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // This baseline centres text vertically in r: metric top is negative and bottom
            // positive relative to the baseline, so subtracting their sum shifts the box midpoint
            // down by half the text height.
            int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;
            // 下面这行是实现水平居中，drawText对应改为传入targetRect.centerX()
            mPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText("", r.centerX(), baseline, mPaint);
        } catch (Exception e) {
        } finally {
            if (c != null) {
                surfaceHolder.unlockCanvasAndPost(c);
            }
        }
    }

    Runnable drawRunnable = new Runnable() {
        public void run() {
            while (isRunning) {
                long start = System.currentTimeMillis();
                /* 取得当前时间 */
                synchronized (surfaceHolder) {
                    startDrawWave();
                }
                long end = System.currentTimeMillis();
                long time_sub = end - start;
                
                int interval = sleepTime;
                // Only the remainder of the frame budget is slept: a 5 ms draw with sleepTime 18
                // sleeps 13 ms, and a draw longer than 18 ms loops again without sleeping.
                if (time_sub < interval) {
                    try {
                        /* 取得执行时间,并降低sleep时间 */
                        Thread.sleep(interval - time_sub);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void startDrawWave() {
        drawWave0();
    }

    // 锁定当前位置的一小块区域，绘制下一段波形
    private void drawWave0() {
        try {
            // The strip extends blankLineWidth pixels past the new segment, so repainting it with
            // the background clears a 6 px gap ahead of the trace, erasing the previous sweep.
            rect.set(startX,0,(int) (startX + lockWidth+blankLineWidth),mHeight);
            mCanvas = surfaceHolder.lockCanvas(rect);
            // Drawing needs at least two queued samples and isCanDraw; otherwise the locked strip
            // is posted back unchanged.
            if (ecg0Datas.size() > ecgPerCount&&isCanDraw) {
                if (mCanvas != null)
                    mCanvas.drawColor(Color.parseColor(bgColor));
                float tmpX = startX;
                startX = (int) (startX+lockWidth);
                // startX wraps to the left edge once the strip passes the view width, but the
                // segment being drawn still uses the old position in tmpX.
                if(startX>mWidth){
                    startX= 0;}
                for (int i = 0; i < ecgPerCount; i++) {
                    float x = (float) (tmpX + ecgXOffset);
                    int y = 0;
                    if (ecg0Datas != null) {
                        Integer ecgData = ecg0Datas.poll();
                        // poll returns null on an empty queue. In that case y stays 0, the top of
                        // the view, and wrongcnt counts the miss, capped at Integer.MAX_VALUE.
                        if (ecgData instanceof Integer) {
                            y = ecgConver(ecgData);
                        } else {
                            if(wrongcnt<Integer.MAX_VALUE) {
                                wrongcnt +=1;
                            }
                            Log.d("wrongcnt", String.valueOf(ecgData));
                        }
                        if (mCanvas != null) {

                            mCanvas.scale(1f, 1f, x, y);
                            mCanvas.save();
                            // The 2× scale is centred on (x, y), so that end point stays fixed
                            // while the stretch back toward the previous point and the stroke
                            // width double; restore undoes the scale.
                            mCanvas.scale(2.0f, 2.0f, x, y);

                            // 以贝塞尔曲线连接上一个点和当前点
                            Path path = new Path();

                            // The curve leaves the previous point level and bends through the
                            // vertical midpoint halfway across, giving a smooth join.
                            float controlY = (startY0+y)/2.0f;
                            path.moveTo(tmpX, startY0);
                            path.cubicTo(tmpX,startY0,(x +tmpX)/2,controlY, x, y);
                            mCanvas.drawPath(path, mPaint);
                            mCanvas.restore();

                            // This y carries into the next frame as the start of the next segment.
                            startY0=y;
                            tmpX = x;
                        }
                    }
                }

            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        } finally {
            try {
                if (mCanvas != null&&surfaceHolder!=null) {
                    // Every locked strip is posted, drawn or not, so the surface is released even
                    // when no segment was drawn.
                    surfaceHolder.unlockCanvasAndPost(mCanvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 将原始心电数据转换为控件坐标系中的y
     */
    private int ecgConver(int ecgData) {
        //根据控件高度重新计算纵向比例
        ecgYRatio = mHeight / ecgMax / 2.0f;
        // The sample is scaled by ecgGain. With a height of 800 and gain 1, sample 64 gives
        // (128 − 64) × 3.125 = 200. The inner cast truncates before scaling.
        return (int) ((int) (ecgMax - ecgData * ecgGain) * ecgYRatio);
    }

    /** 添加心电数据 */
    public void addEcgData0(Integer ecgData) {
        // The queue is capped at 5000. A sample that arrives when the queue is full is dropped and
        // is not counted toward the gain window either.
        if (ecg0Datas != null && ecg0Datas.size() < 5000) {
            ecg0Datas.offer(ecgData);
            arrCalMx.add(ecgData);
            // 每累计1500个数据，根据幅值范围重新计算动态增益
            if(arrCalMx.size()%1500==0) {
                // The gain window is the range of the last 1500 accepted samples; it is cleared
                // afterwards so each window stands alone.
                maxminavg = MathUtil.calMaxMin(arrCalMx);
                Log.d("maxminavg", maxminavg[0] + "     " + maxminavg[1] + "  " + ecgGain);
                if (isAutoGain) {
                    // The range relative to ecgMax picks the gain. Max 180 and min 40 give 140/128
                    // ≈ 1.09, so the gain is 1; a range up to 128 doubles it and one above 256
                    // halves it. Samples still queued get the new gain too, because ecgConver
                    // reads it at draw time.
                    float delta = ((float) maxminavg[0] - maxminavg[1]) / ecgMax;
                    if (delta <= 1) {
                        ecgGain = GAIN_X2;
                    } else if (delta <= 2) {
                        ecgGain = GAIN_X1;
                    } else {
                        ecgGain = GAIN_X0_5;
                    }
                }
                arrCalMx.clear();
            }
            // This re-enables drawing after onSizeChanged turned it off.
            isCanDraw=true;
        }
    }
}
