/*
 * Lets a content box open and close with an animation by moving its children into an inner
 * container layout. After setAnimationType has run, the add, remove and background calls go to
 * that container whenever animation properties are set, and each add or single-view removal
 * re-saves a copy of every container child's layout params as a baseline. Fade, move, slide and
 * show run as a platform Animation on this layout. Zoom and rotation run as a Runnable that
 * re-posts itself, resizes the container each frame, rotates the canvas in dispatchDraw and hands
 * the negated angle to the container. Both paths end in onAnimationFinished, which clears the
 * in-progress flag that blocks a second start.
 */
package com.zenratra.keosklib.viewer.contentbox.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.viewer.contentbox.animation.types.AnimationProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The inner step class shares this layout's fields: it writes mCurrentRotationDegrees each frame
 * for dispatchDraw to read, and reads mSavedChildLayoutParams by child index.
 */
public class AnimationFrameLayout extends FrameLayout {
    // 回転とズームの設定を含むオブジェクト
    private AnimationProperties mAnimationProperties;
    // アニメーション回転度
    private float mCurrentRotationDegrees = 0;
    // アニメーション開始時の子のレイアウトパラメータ
    private ArrayList<LayoutParams> mSavedChildLayoutParams;
    // アニメーション実行中ならtrue、それ以外はfalseを返す。
    private boolean mAnimationInProgress;
    // このオブジェクトの子を含むコンテナレイアウトオブジェクト
    private AnimationFrameLayoutContainer mContainerFrameLayout = null;

    /**
     * Every constructor ends in initialize, so the saved-params list exists and custom drawing
     * order is on before any child can be added.
     */
    public AnimationFrameLayout(Context context) {
        super(context);
        initialize();
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

	/**
     * アニメーションタイプを設定する。
     * @param animationType 設定するアニメーションタイプ
     * @param fromDirection アニメーションの開始方向
     */
    public void setAnimationType(MagazinePageObject.ContentBoxTransition animationType,
                                 MagazinePageObject.ContentBoxTransitionDirection fromDirection) {
        // 子を保持する配列の宣言
        ArrayList<View> savedChildren = new ArrayList<>();

        // アニメーション用のコンテナが作成されていなければ子は先にコンテナの子に移動するため子を自身から一旦削除する。
        if (mContainerFrameLayout == null) {
            // On a first call mAnimationProperties is still null here, because it is only assigned
            // below. So removeAllViews empties this layout itself rather than routing to a
            // container that does not exist yet.
            int childCount = this.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                savedChildren.add(this.getChildAt(childIndex));
            }
            this.removeAllViews();
        }

        // アニメーションをインスタンス変数に代入。
        mAnimationProperties = AnimationProperties.getInstance(animationType, fromDirection);

        // アニメーション用のコンテナを新規作成
        if (mContainerFrameLayout == null) {
            mContainerFrameLayout = new AnimationFrameLayoutContainer(getContext());

            // コンテナレイアウトオブジェクトのレイアウトパラメータを親と同じ幅＋上部とする
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            mContainerFrameLayout.setLayoutParams(layoutParams);

            // レイアウトオブジェクトに子を設定し、自身をコンテナのみを持つ透明なレイアウトにする。
            this.addView(mContainerFrameLayout);
            // With the properties now set, each re-added child takes the addView(View) override
            // into the container. It has no parent after the removal above, so that override's
            // parent check lets it through. The container itself went to super because it is
            // matched by identity.
            for (View childView: savedChildren) {
                this.addView(childView);
            }
            // This layout's background moves to the container, so that it zooms and rotates with
            // the children, and this layout turns transparent. It is taken off this layout first,
            // because a drawable draws for one view only.
            Drawable background = this.getBackground();
            // setBackground is not overridden, so unlike setBackgroundColor and
            // setBackgroundResource it acts on this layout even once animation is set up.
            this.setBackground(null);
            mContainerFrameLayout.setBackground(background);
        }
    }

    /**
     * コンテンツボックスを開くアニメーションを開始する
     */
    public void startOpenContentBoxAnimation() {
        // Without properties the finish step runs at once, so callers reach the same completion
        // path whether or not anything animates.
        if (mAnimationProperties != null) {
            // アニメーションを開始
            this.startAnimation(true);
        } else {
            // ノーアニメーション
            this.onAnimationFinished(true);
        }
    }

    /**
     * コンテンツボックスを閉じるアニメーションを開始する
     */
    public void startCloseContentBoxAnimation() {
        if (mAnimationProperties != null) {
            // アニメーションを開始
            startAnimation(false);
        } else {
            // ノーアニメーション
            onAnimationFinished(false);
        }
    }

    /**
     * Each addView overload re-saves the baseline after adding, so index i of
     * mSavedChildLayoutParams lines up with container child i. Before setAnimationType, or when no
     * properties are set, the view goes to this layout directly.
     */
    @Override
    public void addView(View child, int width, int height) {
        // 引数のviewがコンテナレイアウトでないかつ、アニメーションあり設定ならコンテナに追加する。
        if (child != mContainerFrameLayout && mAnimationProperties != null) {
            mContainerFrameLayout.addView(child, width, height);
        } else {
            super.addView(child, width, height);
        }
        saveChildLayoutParams();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 引数のviewがコンテナでないかつ、アニメーションあり設定ならコンテナに追加する。
        if (child != mContainerFrameLayout && mAnimationProperties != null) {
            mContainerFrameLayout.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
        saveChildLayoutParams();
    }

    @Override
    public void addView(View child, int index) {
        // 引数のviewがコンテナでないかつ、アニメーションあり設定ならコンテナに追加する。
        if (child != mContainerFrameLayout && mAnimationProperties != null) {
            mContainerFrameLayout.addView(child, index);
        } else {
            super.addView(child, index);
        }
        saveChildLayoutParams();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // 引数のviewがコンテナでないかつ、アニメーションあり設定ならコンテナに追加する。
        if (child != mContainerFrameLayout && mAnimationProperties != null) {
            mContainerFrameLayout.addView(child, params);
        } else {
            super.addView(child, params);
        }
        saveChildLayoutParams();
    }

    @Override
    public void addView(View child) {
        // 引数のviewがコンテナでないかつ、アニメーションあり設定ならコンテナに追加する。
        if (child != mContainerFrameLayout && mAnimationProperties != null) {
            // すでに他の親がある場合は追加しない。
            if (child.getParent() == null) {
                mContainerFrameLayout.addView(child);
            }
        } else {
            super.addView(child);
        }
        saveChildLayoutParams();
    }

    /**
     * Unlike the single-view removals, this does not re-save the baseline. The old entries stay
     * until the next add clears and rebuilds the list.
     */
    @Override
    public void removeAllViews() {
        // アニメーションなしの場合は自身から削除
        if (mAnimationProperties == null) {
            super.removeAllViews();
        } else {
            mContainerFrameLayout.removeAllViews();
        }
    }

    @Override
    public void removeAllViewsInLayout() {
        // アニメーションなしの場合は自身から削除
        if (mAnimationProperties == null) {
            super.removeAllViewsInLayout();
        } else {
            mContainerFrameLayout.removeAllViewsInLayout();
        }
    }

    @Override
    public void removeView(View view) {
        // アニメーションなしの場合は自身から削除
        if (mAnimationProperties == null) {
            super.removeView(view);
            // Also drops children still playing a disappearing transition, so a removed view is
            // not drawn afterwards.
            super.clearDisappearingChildren();
        } else {
            mContainerFrameLayout.removeView(view);
            // Re-saving keeps the baseline aligned with the container's shifted child indices
            // after a removal.
            saveChildLayoutParams();
        }
    }

    @Override
    public void removeViewAt(int index) {
        // アニメーションなしの場合は自身から削除
        if (mAnimationProperties == null) {
            super.removeViewAt(index);
        } else {
            mContainerFrameLayout.removeViewAt(index);
            saveChildLayoutParams();
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        // アニメーションなしの場合は自身から削除
        if (mAnimationProperties == null) {
            super.removeViewInLayout(view);
        } else {
            mContainerFrameLayout.removeViewInLayout(view);
            saveChildLayoutParams();
        }
    }

    @Override
    public void removeViews(int start, int count) {
        // アニメーションなしの場合は自身から削除
        if (mAnimationProperties == null) {
            super.removeViews(start, count);
        } else {
            mContainerFrameLayout.removeViews(start, count);
            saveChildLayoutParams();
        }
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        // アニメーションなしの場合は自身から削除
        if (mAnimationProperties == null) {
            super.removeViewsInLayout(start, count);
        } else {
            mContainerFrameLayout.removeViewsInLayout(start, count);
            saveChildLayoutParams();
        }
    }

    /**
     * Background colors and resources set after animation setup land on the container, so they
     * zoom and rotate with the children.
     */
    @Override
    public void setBackgroundColor(int color) {
        // アニメーションなしの場合は自身に設定
        if (mAnimationProperties == null) {
            super.setBackgroundColor(color);
        } else {
            mContainerFrameLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // アニメーションなしの場合は自身に設定
        if (mAnimationProperties == null) {
            super.setBackgroundResource(resid);
        } else {
            mContainerFrameLayout.setBackgroundResource(resid);
        }
    }

    /**
     * アニメーション完了時に呼び出される。
     * @param isOpenAnimation アニメーションが開くならtrue、閉じるならfalseを返す。
     */
    protected void onAnimationFinished(boolean isOpenAnimation) {
        // Clearing the flag is what lets startAnimation run again, so a subclass overriding this
        // must call it. Resetting the layer type ends the software rendering that zoom and
        // rotation switch on.
        mAnimationInProgress = false;
        // APIレベル10以下では対応していない。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // ソフトウェアレイヤーを解除する。
            this.setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 現在の描画状態を取得してcanvasの回転のステート及び各ビューの描画を行う。
        if (mAnimationProperties != null) {
            // The canvas is saved and restored around the children's drawing, so the rotation does
            // not leak into later drawing. Angle and pivot are cast to int: 12.7 degrees draws as
            // 12, and a 301-pixel width pivots at 150.
            canvas.save();
            // 現在のアニメーション状態に応じてcanvasを回転する。
            canvas.rotate((int) mCurrentRotationDegrees,
                    (int) (getMeasuredWidth() / 2.0d),
                    (int) (getMeasuredHeight() / 2.0d));
        }
        super.dispatchDraw(canvas);
        if (mAnimationProperties != null) {
            canvas.restore();
        }
    }

    /**
     * 親ViewGroupオブジェクトの高さを返す。
     */
    protected int getParentHeight() {
        // The parent is cast to View; when this layout is detached, getParent is null and the call
        // throws.
        return ((View)this.getParent()).getHeight();
    }

    /**
     * 親ViewGroupオブジェクトの幅を返す。
     */
    protected int getParentWidth() {
        return ((View)this.getParent()).getWidth();
    }

    /**
     * 親ViewGroupオブジェクトからの横方向のオフセットを返す。
     * @return 左オフセット
     */
    protected int getContentOffsetX() {
        // These getters cast to FrameLayout.LayoutParams, so the parent must supply that type.
        // Margins serve as the offset, and width and height may hold the MATCH_PARENT or
        // WRAP_CONTENT constants rather than pixels.
        return ((LayoutParams)this.getLayoutParams()).leftMargin;
    }

    /**
     * 親ViewGroupオブジェクトからの縦方向のオフセットを返す。
     * @return 上オフセット
     */
    protected int getContentOffsetY() {
        return ((LayoutParams)this.getLayoutParams()).topMargin;
    }

    /**
     * 現在保持しているコンテンツボックス幅を返す。
     */
    protected int getContentBoxWidth() {
        return ((LayoutParams)this.getLayoutParams()).width;
    }

    /**
     * 現在保持しているコンテンツボックス高さを返す。
     */
    protected int getContentBoxHeight() {
        return ((LayoutParams)this.getLayoutParams()).height;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // The platform calls this once per drawing position when drawing order is enabled. The
        // full child list is rebuilt and sorted on every call.
        ArrayList<View> viewList = new ArrayList<>(childCount);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            viewList.add(this.getChildAt(childIndex));
        }
        // z-orderに応じてソートする。
        Collections.sort(viewList, new Comparator<View>() {
            @Override
            public int compare(View lhs, View rhs) {
                int order = 0;
                // z-orderを持たないビューは順序を変更しない。
                Object lHsZOrder = lhs.getTag(R.id.z_order);
                Object rHsZOrder = rhs.getTag(R.id.z_order);
                if (rHsZOrder != null && lHsZOrder != null) {
                    // A z_order tag must be an Integer; any other type throws ClassCastException
                    // here.
                    int lhsOrder = (Integer) lHsZOrder;
                    int rhsOrder = (Integer) rHsZOrder;
                    if (lhsOrder < rhsOrder) {
                        order = -1;
                    } else if (lhsOrder > rhsOrder) {
                        order = 1;
                    }
                }
                return order;
            }
        });
        return this.indexOfChild(viewList.get(index));
    }

    //
    // private methods
    //
    /**
     * アニメーションを開始する
     * @param isOpenAnimation オープンのアニメーションならtrueを設定する。クローズアニメーションならfalseを設定する。
     */
    private void startAnimation(final boolean isOpenAnimation) {
        // アニメーションが有効、かつ進行中でなければ実行
        if (mAnimationProperties != null && !mAnimationInProgress) {
            // A call made while an animation runs is ignored by the flag check above. A type
            // outside the listed cases leaves stepAnimation null, so nothing starts and
            // onAnimationFinished is not called.
            Runnable stepAnimation = null;
            switch (mAnimationProperties.getType()) {
                // Zoom or Rotationなら独自実装ステップアニメーションを開始
                case zoom:
                case rotation:
                    // ソフトウェアレイヤーを有効にしてハードウェアによるアニメーションを無効にする。
                    // APIレベル10以下では対応していない。
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
                    }
                    // On open the box grows from 0 by 0 up to its layout-param size; the
                    // constructor swaps the ends for close. It also sets the container to the
                    // start size before the first frame.
                    stepAnimation = new ContentBoxZoomAndRotationAnimation(isOpenAnimation, 0, 0, this.getContentBoxWidth(), this.getContentBoxHeight());
                    break;
                // fade/move/slide/showはAnimationクラスで実行
                case fade:
                case move:
                case slide:
                case show:
                    // The Animation gets the box offset, the box size and the parent size. Reading
                    // the parent size needs this layout to be attached.
                    Animation anim = mAnimationProperties.getAnimation(isOpenAnimation, this.getContentOffsetX(), this.getContentOffsetY(),
                            this.getContentBoxWidth(), this.getContentBoxHeight(), this.getParentWidth(), this.getParentHeight());
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onAnimationFinished(isOpenAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    // The flag is set before View.startAnimation(Animation), an overload distinct
                    // from this private method. The listener's onAnimationEnd clears it through
                    // onAnimationFinished.
                    mAnimationInProgress = true;
                    this.startAnimation(anim);
                    break;
            }
            if (stepAnimation != null) {
                // The first step runs on a later pass of the UI message queue, after the
                // constructor has placed the start size and angle. Each step re-posts itself until
                // done.
                mAnimationInProgress = true;
                // ステップアニメーションを開始する
                this.post(stepAnimation);
            }
        }
    }

    /**
     * コンテナの直接の子のレイアウトパラメータを保存する。
     */
    private void saveChildLayoutParams() {
        // Before setAnimationType there is no container, and the list is left as it was.
        if (mContainerFrameLayout != null) {
            mSavedChildLayoutParams.clear();
            int childCount = mContainerFrameLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Container children must carry FrameLayout.LayoutParams, or this cast throws.
                FrameLayout.LayoutParams originalParams = (FrameLayout.LayoutParams)mContainerFrameLayout.getChildAt(i).getLayoutParams();

                // LayoutParamsのファクトリメソッドは存在しないようなので単純にシャローコピーする。
                FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(originalParams.width, originalParams.height);
                // New objects are stored, so the size changes that run makes to the live child
                // params do not alter this baseline. Only width, height, the four margins and
                // gravity are copied.
                newParams.leftMargin = originalParams.leftMargin;
                newParams.topMargin = originalParams.topMargin;
                newParams.rightMargin = originalParams.rightMargin;
                newParams.bottomMargin = originalParams.bottomMargin;
                newParams.gravity = originalParams.gravity;
                mSavedChildLayoutParams.add(newParams);
            }
        }
    }

    /**
     * 初期化処理
     */
    private void initialize() {
        // インスタンス変数の初期化
        mSavedChildLayoutParams = new ArrayList<>();

        // z-orderの参照のため
        this.setChildrenDrawingOrderEnabled(true);
    }

    /**
     * 回転とズームのアニメーション補助クラス
     */
    private class ContentBoxZoomAndRotationAnimation implements Runnable {
        // アニメーションタイミング制御用
        private double mPrevTimestamp = 0.0f;
        // アニメーションの所要時間
        private final double mDuration;
        // アニメーションを開いて表示するためのアニメーションならtrue、閉じるアニメーション（表示が終了するアニメーション）ならfalseを返す。
        private final boolean mDoOpenAnimation;
        // 現在のズーム要素
        private double mCurrentWidth, mCurrentHeight;
        /**
         * Start and end container sizes after the close swap; both ends stay fixed for the whole
         * run.
         */
        private final int mToWidth, mToHeight, mFromWidth, mFromHeight;
        // アニメーション停止フラグ
        private final boolean mStop;
        // アニメーション速度
        private double mWidthStepPerMillisecond, mHeightStepPerMillisecond;
        // アニメーション速度（角度）
        private double mDegreeStepPerMillisecond;
        // アニメーションが角度を増やしていくならtrue、減らしていくならfalseを返す。
        private boolean mDegreesIncrease;
        // アニメーションが大きくなっていくアニメーションならtrue、小さくなっていくアニメーションならfalseを返す。
        private final boolean mIncrease;

        /**
         * Built on the UI thread inside startAnimation, it reads mAnimationProperties and
         * mContainerFrameLayout, so both must already be set.
         */
        public ContentBoxZoomAndRotationAnimation(boolean doOpenAnimation, int fromWidth, int fromHeight, int toWidth, int toHeight) {
            mDoOpenAnimation = doOpenAnimation;
            mDuration = mAnimationProperties.getDuration();
            mStop = false;
            // 閉じるアニメーションなら開始点/終了点を逆転させる。
            int tempWidth = doOpenAnimation ? fromWidth : toWidth;
            // Close case traced: with from 0 and to 300, tempWidth takes 300, toWidth becomes 0
            // and fromWidth 300, so the box shrinks from 300 to 0. An open call leaves 0 to 300.
            toWidth = doOpenAnimation ? toWidth : fromWidth;
            fromWidth = tempWidth;
            int tempHeight = doOpenAnimation ? fromHeight : toHeight;
            toHeight = doOpenAnimation ? toHeight : fromHeight;
            fromHeight = tempHeight;

            // パラメータをインスタンス変数に保持
            mFromWidth = fromWidth;
            mFromHeight = fromHeight;
            mToWidth = toWidth;
            mToHeight = toHeight;
            mCurrentWidth = fromWidth;
            mCurrentHeight = fromHeight;
            // Direction is taken from width alone and is also used to clamp height, so both sizes
            // are expected to move the same way.
            mIncrease = (fromWidth < toWidth);

            // 各パラメータを開始時点のパラメータで設定
            LayoutParams containerLayoutParams = (LayoutParams)mContainerFrameLayout.getLayoutParams();
            // The live params object is edited without setLayoutParams; the first run applies it
            // through setLayoutParams.
            containerLayoutParams.width = (int)mCurrentWidth;
            containerLayoutParams.height = (int)mCurrentHeight;

            // アニメーションの速度/角速度
            if (mDuration != 0) {
                // Speeds are in pixels per millisecond, because run measures time in milliseconds:
                // 300 pixels over a duration of 500 gives 0.6 per millisecond. With a zero
                // duration they stay 0 and run jumps straight to the end values.
                mWidthStepPerMillisecond = (mToWidth - mCurrentWidth) / mDuration;
                mHeightStepPerMillisecond = (mToHeight - mCurrentHeight) / mDuration;
            }

            // ズーム＋回転タイプであればfromの角度からtoの角度に移動させる。
            mCurrentRotationDegrees = 0;
            mDegreeStepPerMillisecond = 0;
            // Only the rotation type sets a start angle and an angular speed. For zoom both stay 0
            // and mDegreesIncrease keeps its default of false.
            if (mAnimationProperties.getType() == MagazinePageObject.ContentBoxTransition.rotation) {
                mCurrentRotationDegrees = mDoOpenAnimation ?
                        mAnimationProperties.getOpenStartDegrees() : mAnimationProperties.getCloseStartDegrees();
                // アニメーション角度を子に設定
                mContainerFrameLayout.setChildViewsRotation(-mCurrentRotationDegrees);

                if (mDuration != 0) {
                    mDegreeStepPerMillisecond = mDoOpenAnimation ?
                            (mAnimationProperties.getOpenEndDegrees() - mAnimationProperties.getOpenStartDegrees()) / mDuration :
                            (mAnimationProperties.getCloseEndDegrees() - mAnimationProperties.getCloseStartDegrees()) / mDuration;
                }
                mDegreesIncrease = mDoOpenAnimation ?
                                (mAnimationProperties.getOpenStartDegrees() < mAnimationProperties.getOpenEndDegrees()) :
                                (mAnimationProperties.getCloseStartDegrees() < mAnimationProperties.getCloseEndDegrees());
            }

            // Redraws so dispatchDraw applies the start angle before the first step.
            AnimationFrameLayout.this.invalidate();
        }

        @Override
        public void run() {
            // 停止していなければ、経過時間に応じた変位量だけ計算して動かす。
            if (mStop) {
                return;
            }

            // 時間経過による変位の計算
            double currentTime = new Date().getTime();
            // On the first step the previous stamp is taken as now, so delta is 0 and that step
            // applies the start size unchanged.
            if (mPrevTimestamp == 0) {
                mPrevTimestamp = currentTime;
            }
            double delta = currentTime - mPrevTimestamp;
            mPrevTimestamp = currentTime;
            // 所要時間0のアニメーションなら直ちに目標値にする。
            if (mDuration != 0) {
                // Each step moves by speed times elapsed time, so uneven frame gaps do not change
                // the total length: 16 ms at 0.6 per ms adds 9.6 pixels.
                mCurrentWidth += mWidthStepPerMillisecond * delta;
                mCurrentHeight += mHeightStepPerMillisecond * delta;
                mCurrentRotationDegrees += mDegreeStepPerMillisecond * delta;
            } else {
                // 終了時のサイズと角度を設定する
                mCurrentWidth = mToWidth;
                mCurrentHeight = mToHeight;
                mCurrentRotationDegrees = (mDoOpenAnimation) ? mAnimationProperties.getOpenEndDegrees() : mAnimationProperties.getCloseEndDegrees();
            }
            // アニメーションの目標値を超えていれば目標値に合わせる。
            if ((mIncrease && mCurrentWidth > mToWidth) || (!mIncrease && mCurrentWidth < mToWidth)) {
                mCurrentWidth = mToWidth;
            }
            if ((mIncrease && mCurrentHeight > mToHeight) || (!mIncrease && mCurrentHeight < mToHeight)) {
                mCurrentHeight = mToHeight;
            }
            if (mDoOpenAnimation) {
                if (mDegreesIncrease && mCurrentRotationDegrees > mAnimationProperties.getOpenEndDegrees() ||
                        (!mDegreesIncrease && mCurrentRotationDegrees < mAnimationProperties.getOpenEndDegrees())) {
                    mCurrentRotationDegrees = mAnimationProperties.getOpenEndDegrees();
                }
            } else {
                if (mDegreesIncrease && mCurrentRotationDegrees > mAnimationProperties.getCloseEndDegrees() ||
                        (!mDegreesIncrease && mCurrentRotationDegrees < mAnimationProperties.getCloseEndDegrees())) {
                    mCurrentRotationDegrees = mAnimationProperties.getCloseEndDegrees();
                }
            }

            // サイズ＋レイアウトパラメータの設定
            mContainerFrameLayout.setChildViewsRotation(-mCurrentRotationDegrees);

            // 大元の親から見たLayoutParamsの作成
            LayoutParams orgParams = (LayoutParams)mContainerFrameLayout.getLayoutParams();
            // The cast drops the fraction, so 9.6 pixels lays out as 9.
            orgParams.width = (int)mCurrentWidth;
            orgParams.height = (int)mCurrentHeight;
            // The resized container params, both ends and the current size go to the properties
            // object, and its result becomes the container's new params.
            LayoutParams parentParams = mAnimationProperties.updateParentLayoutParams(
                    orgParams,
                    mFromWidth, mToWidth, mCurrentWidth,
                    mFromHeight, mToHeight, mCurrentHeight,
                    mDoOpenAnimation);
            mContainerFrameLayout.setLayoutParams(parentParams);

            // 子のレイアウトパラメータを更新する。
            int childCount = mContainerFrameLayout.getChildCount();
            // Each child's params are recomputed from the new container params and its saved
            // baseline at the same index. When the baseline list is shorter than the child list,
            // get throws, the exception is dropped and that child keeps its current params.
            for (int i = 0; i < childCount; i++) {
                View childView = mContainerFrameLayout.getChildAt(i);
                LayoutParams childParams = (LayoutParams)childView.getLayoutParams();
                try {
                    childParams = mAnimationProperties.updateChildLayoutParams(
                            childParams, parentParams,
                            mSavedChildLayoutParams.get(i));
                } catch (IndexOutOfBoundsException e) {
                }

                childView.setLayoutParams(childParams);
            }

            AnimationFrameLayout.this.invalidate();

            // Only width and height decide the end. The angle then returns to 0 on both the canvas
            // and the children, so the box rests unrotated, and onAnimationFinished clears the
            // in-progress flag.
            if (mCurrentWidth == mToWidth && mCurrentHeight == mToHeight) {
                // 停止条件を満たしたのでコンテナに適用している回転角度を0にしてアニメーション停止
                mCurrentRotationDegrees = 0;
                mContainerFrameLayout.setChildViewsRotation(0);
                AnimationFrameLayout.this.invalidate();
                AnimationFrameLayout.this.onAnimationFinished(mDoOpenAnimation);
            } else {
                // 次のステップを設定
                AnimationFrameLayout.this.post(this);
            }
        }

    }
}
