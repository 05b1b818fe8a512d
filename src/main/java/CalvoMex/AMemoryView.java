/*
 * A movable overlay panel that is added straight to the window manager as a phone-type window and
 * shows either text beside an image or one large image, both read from a file path. Callers first
 * pass in the inflated child views with setXmlResourcesInTopView and the callbacks with
 * setRunables, then call addInitData, which stores the content and calls addWindowView. The three
 * touch listeners share the START and PREV fields and mParams: each press records where the finger
 * and window were, and each move shifts the window by the finger's offset, kept on screen by
 * optimizePosition. A tap on the image runs the link callback, and the two buttons remove the
 * window before running the close or the don't-show-today callback.
 */
package CalvoMex;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AMemoryView extends RelativeLayout {
	static final String TAG = "AMemoryView";
    static final String myAction = "OnTopService";

    private WindowManager         mWindowManager;
    private WindowManager.LayoutParams  mParams; 
    /**
     * Set to this when the window is added. addWindowView only adds the view while it is null,
     * which stops a second add. finalFinish only calls removeView when it is set.
     */
    AMemoryView						mDialView;
/*	pointing location */
    private float START_X, START_Y;
    /**
     * Window position captured at ACTION_DOWN. Each move is computed from here plus the total
     * finger offset since the press, not from the last move.
     */
    private int PREV_X, PREV_Y;
    /**
     * The value -1 means the drag bounds have not been measured yet. The first ACTION_DOWN fills
     * them in; by then the view has been laid out and has a size.
     */
    private int MAX_X = -1, MAX_Y = -1;

	String num = "";

	Context ctx;
	
	private LinearLayout layout_textandimage;
	private LinearLayout layout_onlyimage;
	private ImageView image_big;
	private ImageView image_contents;
	private TextView text_explan;
	private ImageButton btn_close;
	private ImageButton btn_check;

	String image_path = "";
	String text_content = "";
	boolean isBigImage = false;
	
	@SuppressLint("NewApi")
	public AMemoryView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.ctx = context;
	}
	public AMemoryView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.ctx = context;
	}
    public AMemoryView(Context context, ComponentName callingActivity) {
        super(context);
        
        this.ctx = context;
    }
    
    public AMemoryView(Context context, int nResourceId){
    	super(context);
    	
    	this.ctx = context;
    }
    
    /**
     * Must run before addInitData, because addWindowView dereferences every one of these fields
     * when it builds the window.
     */
    public void setXmlResourcesInTopView(LinearLayout _layout_textandimage , LinearLayout _layout_onlyimage , ImageView _image_big , ImageView _image_contents , TextView _text_explan , ImageButton _btn_close ,ImageButton _btn_check) {
    	this.layout_textandimage = _layout_textandimage;
    	this.layout_onlyimage = _layout_onlyimage;
    	this.image_big = _image_big;
    	this.image_contents = _image_contents;
    	this.text_explan = _text_explan;
    	this.btn_close = _btn_close;
    	this.btn_check = _btn_check;
    }
    Runnable clickCloseRun = null;
    Runnable clickLinkRun = null;
    Runnable clickDontShowTodayRun = null;
    /**
     * Any of the three may be null; each one is checked before it is run.
     */
    public void setRunables(Runnable _clickCloseRun , Runnable _clickLinkRun , Runnable _clickDontShowTodayRun) {
    	this.clickCloseRun = _clickCloseRun;
    	this.clickLinkRun = _clickLinkRun;
    	this.clickDontShowTodayRun = _clickDontShowTodayRun;
    }
    public void addInitData(String _image_path , String _text_content , boolean _isBigImage) {
    	Log.e( "AMemoryView" , "addIntentDate" );
    	this.image_path = _image_path;
    	this.text_content = _text_content;
    	this.isBigImage = _isBigImage;
    	
    	Log.e( "AMemoryView" , "_image_path = " + _image_path );
    	Log.e( "AMemoryView" , "_text_content = " + _text_content );
    	Log.e( "AMemoryView" , "_isBigImage = " + _isBigImage );
    	
    	addWindowView();
    }
    /**
     * The WindowManager is fetched again on every call. Only the first call sets up the children,
     * the listeners and the layout params and adds the view; later calls change nothing.
     */
    public void addWindowView() {
        mWindowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
    	
        if(mDialView == null) {
        	Log.e( "AMemoryView" , "addView" );
            mDialView = this;
            
            // isBigImage chooses which of the two layouts is visible and which image view gets the
            // bitmap. BitmapFactory.decodeFile returns null when the file cannot be decoded, which
            // leaves the image empty.
            if(!isBigImage) {
	            layout_textandimage.setVisibility(View.VISIBLE);
	            layout_onlyimage.setVisibility(View.GONE);
            	
	            text_explan.setText( text_content );
	            text_explan.setOnTouchListener(mTextTouchListener);
	            
	            image_contents.setOnTouchListener(mImageTouchListener);
	            image_contents.setImageBitmap(BitmapFactory.decodeFile(image_path));
            }
            else {
	            layout_textandimage.setVisibility(View.GONE);
	            layout_onlyimage.setVisibility(View.VISIBLE);
	            image_big.setOnTouchListener(mImageTouchListener);
	            image_big.setImageBitmap(BitmapFactory.decodeFile(image_path));
            }
            
            btn_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClickCloseEvent(false);
				}
            });
            btn_check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClickCloseEvent(true);
				}
            });
            
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            Resources r = getResources();
            float px = dm.heightPixels;
            // The initial top offset is the screen height minus twice 255dp. For example, a screen
            // 1920 px tall at density 3 gives a gap of 765 px, so y = 1920 − 1530 = 390.
            float px_gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 255, r.getDisplayMetrics());
            
            // The arguments are width, height, x, y, window type, flags and pixel format.
            // FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
            mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT, 
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    0,
                    (int)(px - (px_gap * 2)),
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                    PixelFormat.TRANSLUCENT
                );
            
            // With TOP gravity, mParams.y is measured down from the top edge, and that is the
            // value the drag code changes.
            mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            setOnTouchListener(mViewTouchListener);
            
            mWindowManager.addView(this, mParams);
        }
    }
    
      
    /**
     * Handles drags that start on the panel background. ACTION_UP does nothing here, so a tap on
     * the background triggers no callback.
     */
    private OnTouchListener mViewTouchListener = new OnTouchListener() {
    	@Override
		public boolean onTouch(View v, MotionEvent event) {
			
    		switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			if(MAX_X == -1)
    				setMaxPosition();
    			// Raw coordinates are absolute to the screen, so they stay steady while the window
    			// moves under the finger.
    			START_X = event.getRawX();
    			START_Y = event.getRawY();
    			PREV_X = mParams.x;
    			PREV_Y = mParams.y;
    			break;
    			
    		case MotionEvent.ACTION_MOVE:
    			// Example: a press at raw (100, 500) with the window at (0, 390), then a move to
    			// (130, 460), gives an offset of (30, −40). The window goes to (30, 350) before
    			// clamping.
    			int x = (int)(event.getRawX() - START_X);
    			int y = (int)(event.getRawY() - START_Y);
    			mParams.x = PREV_X + x;
    			mParams.y = PREV_Y + y;
    			optimizePosition();
    			mWindowManager.updateViewLayout(mDialView, mParams);
    			break;
    		}
    		
    		// Returning true consumes the press, so the later MOVE and UP events of the same
    		// gesture keep arriving at this listener.
    		return true;
    	}
    };
    /**
     * Works like the panel listener, but also treats a release close to the press point as a tap
     * on the image.
     */
    private OnTouchListener mImageTouchListener = new OnTouchListener() {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		
    		switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			if(MAX_X == -1)
    				setMaxPosition();
    			START_X = event.getRawX();
    			START_Y = event.getRawY();
    			PREV_X = mParams.x;
    			PREV_Y = mParams.y;
    			break;
    		    			
    		case MotionEvent.ACTION_UP:
    			// barely moved between down and up: treat as a tap
    			if(Math.abs(START_X-event.getRawX()) <= 2 && Math.abs(START_Y-event.getRawY()) <= 2) {
    				// Both axes must stay within 2 px. A press at x = 100 released at 102 counts
    				// as a tap; released at 103 it is only a drag.
    				OnClickLinkEvent();
    			}
    			break;
    		case MotionEvent.ACTION_MOVE:
    			int x = (int)(event.getRawX() - START_X);
    			int y = (int)(event.getRawY() - START_Y);
    			mParams.x = PREV_X + x;
    			mParams.y = PREV_Y + y;
    			optimizePosition();
    			mWindowManager.updateViewLayout(mDialView, mParams);
    			break;
    		}
    		
    		return true;
    	}
    };
    

    /**
     * Same drag and tap logic as the image listener, but a tap goes to OnClickTextLinkEvent
     * instead of the link callback.
     */
    private OnTouchListener mTextTouchListener = new OnTouchListener() {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		
    		switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			if(MAX_X == -1)
    				setMaxPosition();
    			START_X = event.getRawX();
    			START_Y = event.getRawY();
    			PREV_X = mParams.x;
    			PREV_Y = mParams.y;
    			break;
    		    			
    		case MotionEvent.ACTION_UP:
    			if(Math.abs(START_X-event.getRawX()) <= 2 && Math.abs(START_Y-event.getRawY()) <= 2) {
    				OnClickTextLinkEvent();
    			}
    			break;
    		case MotionEvent.ACTION_MOVE:
    			int x = (int)(event.getRawX() - START_X);
    			int y = (int)(event.getRawY() - START_Y);
    			mParams.x = PREV_X + x;
    			mParams.y = PREV_Y + y;
    			optimizePosition();
    			mWindowManager.updateViewLayout(mDialView, mParams);
    			break;
    		}
    		
    		return true;
    	}
    };
    

    public void OnClickLinkEvent() {
    	if(clickLinkRun != null)
    		clickLinkRun.run();
    }
    public void OnClickTextLinkEvent() {
    }

    /**
     * The window is removed before the callback runs. The check button passes true to select the
     * don't-show-today callback, and the close button passes false to select the close callback.
     */
    public void OnClickCloseEvent(boolean isDontShow) {
    	finalFinish();
    	if(isDontShow) {
    		if(clickDontShowTodayRun != null)
        		clickDontShowTodayRun.run();
    	}
    	else {
	    	if(clickCloseRun != null)
	    		clickCloseRun.run();
    	}
	}

    
	/**
	 * removeView only happens when the window was actually added. removeAllViews then detaches the
	 * children in either case. mDialView is not cleared.
	 */
	public void finalFinish() {
		if(mWindowManager != null && mDialView != null) {
			mWindowManager.removeView(mDialView);
		}
		removeAllViews();
	}

    
    /**
     * The bounds are the screen size minus the view size. For example, a 1080 px wide screen and a
     * 1080 px wide view give MAX_X = 0, so the panel cannot move sideways.
     */
    private void setMaxPosition() {
        DisplayMetrics matrix = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(matrix);        
        MAX_X = matrix.widthPixels - mDialView.getWidth();
        MAX_Y = matrix.heightPixels - mDialView.getHeight();
    }
    
    /**
     * The upper bound is applied before the lower one. If a bound is negative because the view is
     * bigger than the screen, that axis ends at 0.
     */
    private void optimizePosition() {
        if(mParams.x > MAX_X) {
            mParams.x = MAX_X;
        }
        if(mParams.y > MAX_Y) {
            mParams.y = MAX_Y;
        }
        
        if(mParams.x < 0) {
            mParams.x = 0;
        }
        if(mParams.y < 0) {
            mParams.y = 0;
        }
    }
    

    
}
