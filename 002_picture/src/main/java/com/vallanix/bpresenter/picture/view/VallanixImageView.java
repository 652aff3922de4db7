/*
 * An ImageView that zooms and pans by resizing and moving its own frame with setFrame. The caller
 * feeds down, move and up events into the public single-touch and multi-touch methods, while
 * onTouchEvent only defers to ImageView. Three sets of bounds are shared: the original frame
 * captured in onLayout at zoom 1, the committed current frame, and a temporary frame that changes
 * during a gesture and is copied into the current one on up. zoomByRate, zoom and rotation rebuild
 * the frame from the original bounds, and the CallBack hears zoom changes from pinches, zoomByRate
 * and reset.
 */
package com.vallanix.bpresenter.picture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vallanix.component.log.Trace;

import java.util.Observable;
import java.util.Observer;

public class VallanixImageView extends ImageView implements Observer {

    private final static String TAG = VallanixImageView.class.getSimpleName();

    /**************************************************************************/
    /********************************CONST VALUE*******************************/
    /**************************************************************************/
    //图片最小可移动距离
    private final static int MIN_OBLIGATE_MOVE_WIDTH = 50;
    private final static int MIN_OBLIGATE_MOVE_HEIGHT = 50;
    private final static float MAX_ZOOM_IN_FACTOR = 3.0f;
    private final static float MIN_ZOOM_OUT_FACTOR = 0.5f;

    /**
     * Pixel size limits derived in onLayout from the unzoomed frame; a 1000 px wide frame allows
     * pinch widths from 500 to 3000 px.
     */
    private float mMaxZoomInWidth;
    private float mMinZoomOutWidth;
    private float mMaxZoomInHeight;
    private float mMinZoomOutHeight;
    //每次滑动缩放100个距离--这个值越小，放大缩小就越快
    private final static float EACH_ZOOM_DIST = 100.0f;
    //滑动的最小有效距离
    private final static float VALID_DISTANCE = 10.0f;

    /**************************************************************************/
    /*******************************WORKING VALUE******************************/
    /**************************************************************************/
    int mViewWidth = 0;
    int mViewHeight = 0;
    /**
     * zoomByRate and showInCenter scale and center around these bounds.
     */
    int mOriginalTop;   //原始顶部坐标
    int mOriginalLeft;
    int mOriginalRight;
    int mOriginalBottom;
    /**
     * mCurrent holds the committed frame after the last gesture or zoom; mTemp holds the frame
     * changed by a move in progress, copied into mCurrent on up.
     */
    float mCurrentTop;  //倍数缩放时的坐标
    float mCurrentLeft;
    float mCurrentRight;
    float mCurrentBottom;
    float mTempTop;     //暂存坐标
    float mTempLeft;
    float mTempBottom;
    float mTempRight;
    /**
     * Set by a single down or by the end of a pinch, cleared by a single up or a second finger;
     * single-touch moves and ups are ignored while it is false.
     */
    boolean mIsSingleTouchDown = false;
    float mStartTouchX;
    float mStartTouchY;
    //双指触屏
    private float mP0x;
    private float mP0y;
    private float mP1x;
    private float mP1y;
    private float mStartZoomDist;//记录上次变焦时两横断面距离
    //单指触屏
    private float mSinglePx;
    private float mSinglePy;
    //缩放计算参数
    private float mZoomFactor = 1.0f;//当前缩放因子
    private float mThisMoveZoomFactor = 1.0f;//计算缩放过程中的变量
    //旋转相关的变量
    private float mCurrentAngle;
    boolean mIsRotation;

    private CallBack mCallBack;

    public VallanixImageView(Context context) {
        this(context, null);
    }

    public VallanixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VallanixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains to this one, so init runs once per view.
        init();

    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**************************************************************************/
    /********************ANDROID SYSTEM METHODS********************************/
    /**************************************************************************/

    private void init() {

        // Returns gesture and rotation state to unzoomed; shared with reset, and it leaves the
        // frame fields untouched.
        mZoomFactor = 1.0f;
        mStartZoomDist = 0;
        mP0x = mP1x = mP0y = mP1y = 0;
        mSinglePx = mSinglePy = 0;
        mCurrentAngle = 0;
        mStartZoomDist = 0;
        mIsRotation = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Trace.d(TAG, "onMeasure: w--h " + widthMeasureSpec + "--" + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Trace.i(TAG, "onLayout: mZoomFactor: " + mZoomFactor);
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass resets the frame to the laid-out bounds, so while zoomed the zoom is
        // reapplied instead; the original bounds and limits are therefore recaptured only at zoom
        // 1.
        if (mZoomFactor != 1.0f){
            zoomByRate(mZoomFactor);
        } else {
            mCurrentBottom = mTempBottom = mOriginalBottom = bottom;
            mCurrentLeft = mTempLeft = mOriginalLeft = left;
            mCurrentRight = mTempRight = mOriginalRight = right;
            mCurrentTop = mTempTop = mOriginalTop = top;
            mMaxZoomInWidth = MAX_ZOOM_IN_FACTOR * (right - left);
            mMaxZoomInHeight = MAX_ZOOM_IN_FACTOR * (bottom - top);
            mMinZoomOutHeight = MIN_ZOOM_OUT_FACTOR * (bottom - top);
            mMinZoomOutWidth = MIN_ZOOM_OUT_FACTOR * (right - left);
        }
        Trace.d(TAG, "onLayout  R:" + mOriginalRight +
                " L:" + mOriginalLeft +
                " B:" + mOriginalBottom +
                " T:" + mOriginalTop);
    }

    public float getZoomFactor() {
        return mZoomFactor;
    }

    /**
     * One pointer pans, two or more pinch.
     */
    public void onActionMove(MotionEvent event) {
        if (event.getPointerCount() <= 1) {
            onSingleTouchActionMove(event);
        } else {
            onMultiTouchActionMove(event);
        }
    }

    @Override
    public void setRotation(float rotation) {

        Trace.i(TAG, "setRotation: width: " + getWidth() + " ," +
                "mCurrent R: " + mCurrentRight +
                " ,L:" + mCurrentLeft + " ,B:" + mOriginalBottom + " ,T:" + mOriginalTop + " ," +
                "mOriginal R:" + mOriginalRight +
                " ,L:" + mOriginalLeft + " ,B:" + mCurrentBottom + " ,T:" + mCurrentTop);
        super.setRotation(rotation);
    }

    /**
     * 单触点移动
     *
     * @param event
     */
    public void onSingleTouchActionMove(MotionEvent event) {
        if (!mIsSingleTouchDown) {
            Trace.i(TAG, "onSingleTouchActionMove: NOT in single touch ,action " + event.getAction());
            return;
        }

        float x = event.getX();
        float y = event.getY();

        mSinglePx = x;
        mSinglePy = y;
        //计算移动距离
        float distX = mStartTouchX - x;
        float distY = mStartTouchY - y;

        // The frame and mTemp only move while zoomed, so an unzoomed drag commits nothing on up.
        if (mZoomFactor != 1){
            mTempLeft = mCurrentLeft - distX;
            mTempRight = mCurrentRight - distX;
            mTempTop = mCurrentTop - distY;
            mTempBottom = mCurrentBottom - distY;
            super.setFrame((int)mTempLeft, (int)mTempTop, (int)mTempRight, (int)mTempBottom);
        }
        Trace.d(TAG, "onSingleTouchActionMove: mZoomFactor: " + mZoomFactor + " ,R:" + mTempRight +
                " ,L:" + mTempLeft + " ,B:" + mTempBottom + " ,T:" + mTempTop);
    }

    /**
     * 多点触屏移动
     *
     * @param event
     */
    public void onMultiTouchActionMove(MotionEvent event) {
        // A second finger ends any single-finger pan.
        mIsSingleTouchDown = false;
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);

        //计算距离
        float distX = Math.abs(x0 - x1);
        float distY = Math.abs(y0 - y1);
        // Squared spacing; the square root is taken only once the step is accepted.
        float dist = distX * distX + distY * distY;

        float prevDistX = Math.abs(mP0x - mP1x);
        float prevDistY = Math.abs(mP0y - mP1y);
        float prevDist = prevDistX * prevDistX + prevDistY * prevDistY;
        // Squared spacings are compared, so the threshold shrinks as fingers spread: from 200 to
        // 201 px the squares differ by 401 and the step passes. A rejected step keeps the stored
        // points, so slow motion accumulates until it passes.
        if (Math.abs(dist - prevDist) < EACH_ZOOM_DIST) {
            Trace.i(TAG, "onMultiTouchActionMove: too small distance");
            return;
        }
        mP0x = x0;
        mP0y = y0;
        mP1x = x1;
        mP1y = y1;

        // Change in finger spacing in pixels, positive when spreading.
        dist = (float) (Math.sqrt((double) dist) - Math.sqrt((double) prevDist));//开根号

        if (mStartZoomDist <= 0) {
            mStartZoomDist = dist;
        }
        //计算本次变焦所经过的变焦因子
        float thisZoomFactor = (dist / EACH_ZOOM_DIST);
        Trace.d(TAG, "onMultiTouchActionMove: " + mThisMoveZoomFactor + " ,thisZoomFactor " +
                thisZoomFactor);

        thisZoomFactor = thisZoomFactor + mThisMoveZoomFactor;

        Trace.d(TAG, "onMultiTouchActionMove  R:" + mTempRight +
                " L:" + mTempLeft + " B:" + mTempBottom + " T:" + mTempTop);
        //新的坐标位置
        distX = (mOriginalRight - mOriginalLeft) * (thisZoomFactor - mThisMoveZoomFactor);
        distY = (mOriginalBottom - mOriginalTop) * (thisZoomFactor - mThisMoveZoomFactor);
        float left = mTempLeft - distX / 2;
        float right = mTempRight + distX / 2;
        float top = mTempTop - distY / 2;
        float bottom = mTempBottom + distY / 2;
        mThisMoveZoomFactor = thisZoomFactor;
        //判断是否缩面到目标位置
        if (right - left > mMaxZoomInWidth) {
            //放大面积到了顶点
            distX = (right - left - mMaxZoomInWidth);
            distY = (bottom - top - mMaxZoomInHeight);
            left += distX / 2;
            right -= distX / 2;
            top += distY / 2;
            bottom -= distY / 2;
            mThisMoveZoomFactor = MAX_ZOOM_IN_FACTOR;
        } else if (right - left < mMinZoomOutWidth) {
            //缩小面积到了顶点
            distX = (mMinZoomOutWidth - (right - left));
            distY = (mMinZoomOutHeight - (bottom - top));
            left -= distX / 2;
            right += distX / 2;
            top -= distY / 2;
            bottom += distY / 2;
            mThisMoveZoomFactor = MIN_ZOOM_OUT_FACTOR;
        }
        mTempLeft = left;
        mTempRight = right;
        mTempBottom = bottom;
        mTempTop = top;

        Trace.d(TAG, "onMultiTouchActionMove  R:" + mTempRight +
                " L:" + mTempLeft + " B:" + mTempBottom + " T:" + mTempTop);

        // Reports the running factor; mZoomFactor changes only on multi-up.
        if (mCallBack != null){
            mCallBack.zoomRate(true, mThisMoveZoomFactor);
        }
        // The int casts truncate the float frame.
        super.setFrame((int) mTempLeft, (int) mTempTop,
                (int) mTempRight, (int) mTempBottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**************************************************************************/
    /*****************************Touch Action*********************************/
    /**************************************************************************/
    public void onSingleTouchActionUp(MotionEvent event) {
        // onMultiTouchActionUp also sets the flag, so the remaining finger's up after a pinch
        // commits its pan here.
        if (!mIsSingleTouchDown) {
            Trace.i(TAG, "onSingleTouchActionUp: not single touch !");
            return;
        }
        //保存移动后的坐标
        mCurrentBottom = mTempBottom;
        mIsSingleTouchDown = false;
        mCurrentLeft = mTempLeft;
        mCurrentRight = mTempRight;
        mCurrentTop = mTempTop;

    }

    public void onSingleTouchActionDown(MotionEvent event) {
        //单点按下后，一切处理都交给单点触屏函数处理，所以这里只需要记录起始位置坐标
        mStartTouchX = event.getX();
        mStartTouchY = event.getY();

        mSinglePx = mStartTouchX;
        mSinglePy = mStartTouchY;

        mIsSingleTouchDown = true;
    }

    /**
     * Commits the pinch frame and factor; a later multi-down restarts the running factor from
     * mZoomFactor.
     */
    public void onMultiTouchActionUp(MotionEvent event) {
        mCurrentTop = mTempTop;
        mCurrentRight = mTempRight;
        mCurrentLeft = mTempLeft;
        mCurrentBottom = mTempBottom;

        //说明本次触屏将影响后续触屏
        mZoomFactor = mThisMoveZoomFactor;
        // Marking a single touch active here lets the finger still down keep panning without a new
        // down event, measured from where that finger is now.
        int rest = event.getPointerCount() > 1 && event.getActionIndex() == 0 ? 1 : 0;
        mSinglePx = mStartTouchX = event.getX(rest);
        mSinglePy = mStartTouchY = event.getY(rest);
        mIsSingleTouchDown = true;
        Trace.i(TAG, "onMultiTouchActionUp : zoom factor "+mZoomFactor);
    }

    /**
     * Ignored with one pointer, leaving single-touch state as it is.
     */
    public void onMultiTouchActionDown(MotionEvent event) {
        if (event.getPointerCount() <= 1) {
            Trace.w(TAG, "onMultiTouchActionDown: is a SINGLE Touch Down !!!");
            return;
        }
        mIsSingleTouchDown = false;
        mP0x = event.getX(0);
        mP1x = event.getX(1);
        mP0y = event.getY(0);
        mP1y = event.getY(1);
        // The running factor resumes from the committed zoom, so pinches build on each other.
        mThisMoveZoomFactor = mZoomFactor;
    }

    /**
     * With one pointer, measures the offset from the last single point; with more, sums each
     * axis's movement of both fingers. A move counts only past 10 px: a one-finger offset of 6 and
     * 8 gives exactly 10 and is rejected.
     */
    private boolean shouldDealActionMove(MotionEvent event) {
        float distX;
        float distY;

        if (event.getPointerCount() <= 1) {
            distX = event.getX() - mSinglePx;
            distY = event.getY() - mSinglePy;
        } else {
            distX = Math.abs(event.getX(0) - mP0x) + Math.abs(event.getX(1) - mP1x);
            distY = Math.abs(event.getY(0) - mP0y) + Math.abs(event.getY(1) - mP1y);
        }

        float dist = (float) Math.sqrt(distX * distX + distY * distY);

        return dist > VALID_DISTANCE;
    }

    /**
     * 点恢复原始位置
     */
    public void reset() {
        Trace.i(TAG, "reset");
        // Restores the original frame, clears zoom and angle, and reports isZoomed false with rate
        // 1.
        init();
        mTempLeft = mCurrentLeft = mOriginalLeft;
        mTempTop = mCurrentTop = mOriginalTop;
        mTempBottom = mCurrentBottom = mOriginalBottom;
        mTempRight = mCurrentRight = mOriginalRight;
        // Goes through the override, which logs and passes to View.
        setRotation(0f);
        if (mCallBack != null){
            mCallBack.zoomRate(false, 1);
        }

        super.setFrame(mOriginalLeft, mOriginalTop, mOriginalRight, mOriginalBottom);
    }

    /**
     * 是否发生了旋转操作
     */
    public boolean isRotation(){
        // True at 90, 180 or 270; four turns in one direction bring it back to false.
        mIsRotation = mCurrentAngle != 0;
        return mIsRotation;
    }

    //旋转操作后 图片缩放比例
    public void rotation(boolean isClockwise) {
        // Recenters the current frame on the original center before the angle changes.
        showInCenter();
        Trace.i(TAG, "rotation: mCurrentAngle: " + mCurrentAngle + " ,width: " + getWidth() +
                " ,mZoomFactor: " + mZoomFactor + " ,mThisMoveZoomFactor: " + mThisMoveZoomFactor);
        if (isClockwise) {
            // Clockwise 270 wraps to 0; counterclockwise 0 gives -90, replaced by 270.
            mCurrentAngle = (mCurrentAngle + 90) % 360;
        } else {
            mCurrentAngle -= 90;
            mCurrentAngle = mCurrentAngle >= 0 ? mCurrentAngle : 270;
        }
        //对于正方向 和反方向90° 需要在旋转的过程中改变图片大小，做到自适应屏幕大小
        if (!(mCurrentAngle == 90 || mCurrentAngle == 270)) {
            zoomByRate(1f);
        } else {
            if (getDrawable() == null) {
                Trace.w(TAG, "rotation: but drawable is null,do nothing!");
                return;
            }
            float drawableWidth = getDrawable().getIntrinsicWidth();
            float drawableHeight = getDrawable().getIntrinsicHeight();
            float canvasWidth = getWidth();
            float canvasHeight = getHeight();
            // A 1000x2000 drawable in a 1080x1920 view: 0.5 <= 0.5625, so zoomByRate(2); a
            // 1920x1080 drawable gives 1.78 > 0.5625, so zoomByRate(1920/1080).
            if (drawableWidth / drawableHeight <= (canvasWidth / canvasHeight)) {
                zoomByRate(drawableHeight / drawableWidth);
            } else if (drawableWidth / drawableHeight > (canvasWidth / canvasHeight)) {
                zoomByRate(canvasHeight / canvasWidth);
            }
            Trace.i(TAG, "rotation: IntrinsicWidth : " + drawableWidth
                    + " IntrinsicHeight : " + drawableHeight + " layout Width : " + canvasWidth
                    + "  layout height: " + canvasHeight);

        }
        Trace.i(TAG, "rotation: mCurrentAngle: " + mCurrentAngle);
        // Applies the new angle through the setRotation override.
        setRotation(mCurrentAngle);
    }

    public void zoomByRate(float rate) {
        showInCenter();
        // Extra width at this rate, measured from the original size: a 0..1000 original at rate 2
        // gives 1000, so the frame becomes -500..1500.
        float distX = (mOriginalRight - mOriginalLeft) * rate - (mOriginalRight - mOriginalLeft);
        float distY = (mOriginalBottom - mOriginalTop) * rate - (mOriginalBottom - mOriginalTop);
        Trace.i(TAG, "zoomByRate: " + rate + "zoom: distX: " + distX + " ,distY: " + distY);

        mCurrentLeft = (int) (mOriginalLeft - distX / 2);
        mCurrentRight = (int) (mOriginalRight + distX / 2);
        mCurrentTop = (int) (mOriginalTop - distY / 2);
        mCurrentBottom = (int) (mOriginalBottom + distY / 2);
        // mTemp matches mCurrent so a following pan or pinch starts from the new frame.
        mTempLeft = mCurrentLeft;
        mTempRight = mCurrentRight;
        mTempBottom = mCurrentBottom;
        mTempTop = mCurrentTop;
        // Stored so onLayout reapplies this rate rather than recapturing the original bounds.
        mZoomFactor = rate;
        if (mCallBack != null){
            mCallBack.zoomRate(true, mZoomFactor);
        }
        super.setFrame((int) mCurrentLeft, (int) mCurrentTop,
                (int) mCurrentRight, (int) mCurrentBottom);
    }

    /**
     * 点击变焦，按整数倍逐级放大，超过最大倍数后再次点击 变为最小倍数 0.5倍
     */
    public void zoom() {
        float newZoomFactor;
        // Steps 1 → 2 → 3, then 3.01 rounds to 4, which exceeds 3 and becomes 0.5; 0.5 rounds back
        // to 1. A factor of 1.5 goes to 2.
        newZoomFactor = (float) Math.ceil(mZoomFactor + 0.01);  //向上取整
        int compare = Float.compare(newZoomFactor, MAX_ZOOM_IN_FACTOR);
        if (compare > 0) {
            newZoomFactor = MIN_ZOOM_OUT_FACTOR;
        }
        zoomByRate(newZoomFactor);
    }

    private void showInCenter() {
        Trace.i(TAG, "showInCenter: ");
        // Keeps the current size but centers it on the original center: original 0..1000 with
        // current 200..1700 gives 500 extra, so -250..1250.
        float distX = mCurrentRight - mCurrentLeft - (mOriginalRight - mOriginalLeft);
        float distY = mCurrentBottom - mCurrentTop - (mOriginalBottom - mOriginalTop);
        mCurrentLeft = (int) (mOriginalLeft - distX / 2);
        mCurrentRight = (int) (mOriginalRight + distX / 2);
        mCurrentTop = (int) (mOriginalTop - distY / 2);
        mCurrentBottom = (int) (mOriginalBottom + distY / 2);

        super.setFrame((int) mCurrentLeft, (int) mCurrentTop,
                (int) mCurrentRight, (int) mCurrentBottom);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Redraws when the observed object notifies.
        invalidate();
    }

    /**
     * isZoomed is false only from reset; zoomByRate(1) still reports true with rate 1.
     */
    public interface CallBack{
        /**
         * 缩放回调
         * @param rate 缩放比例
         */
        void zoomRate(boolean isZoomed, float rate);
    }
}
