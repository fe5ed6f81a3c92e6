/*
 * Shows one full-screen guide image chosen by the page index in the fragment's arguments. Only
 * page 2 reacts to input: a click or any leftward drag leaves the guide. Leaving either finishes
 * the host activity, when the INTENT_TYPE argument is true or absent, or else opens MenuActivity
 * and then finishes. Each path plays its own transition animation.
 */
package com.norvidor.remotecontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.activity.MenuActivity;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.util.Timer;

public class GuideFregment extends Fragment {
                                   
    /**
     * Argument key for the page index, which selects an entry of mGuideImages and decides whether
     * input handlers are attached.
     */
    public static final String PAGE = "page_num";
    
    private boolean            mComingFromMenu;                        // 当前界面是在子fragment还是在MenuActivity中
    
    public int               mPagePositon;
    
    public Timer  timer;
    
    /**
     * Three pages, so the page argument must be 0, 1 or 2; any other value makes the image lookup
     * throw ArrayIndexOutOfBoundsException.
     */
    private int[]              mGuideImages = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
                                                                            
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        
        // getArguments() must be non-null here. A missing INTENT_TYPE defaults to true, meaning
        // the guide simply finishes instead of opening the menu.
        mPagePositon = getArguments().getInt(PAGE);
        mComingFromMenu = getArguments().getBoolean("INTENT_TYPE", true);
        
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageDrawable(getResources().getDrawable(mGuideImages[getArguments().getInt(PAGE)]));
        // Centre-crop fills the whole screen and trims whatever overflows instead of letterboxing
        // the image.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // the last guide page leaves the guide on click or left swipe
        if(mPagePositon ==2) {
        imageView.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // the guide is left once: a swipe that already left it ends with this click
                if (!isAdded() || getActivity().isFinishing()) {
                    return;
                }
                if (mComingFromMenu) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.roll_down);
                }
                else {
                    // The menu is started before this activity finishes, so back from the menu
                    // does not return to the guide.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MenuActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.roll_left, R.anim.roll);
                }
            }
        });
        
        imageView.setOnTouchListener(new View.OnTouchListener() {
            
            // Kept per listener instance and overwritten on every ACTION_DOWN, so each gesture is
            // measured from its own starting point.
            int downX;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Raw screen coordinates are used, so the comparison holds even if the view
                    // itself moves.
                    downX = (int) event.getRawX();
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    // Any leftward movement counts as a swipe, with no distance threshold. Only
                    // the first one leaves the guide; later move events find it finishing.
                    if (downX - event.getRawX() > 0 && isAdded() && !getActivity().isFinishing()) {
                        if (mComingFromMenu) {
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, R.anim.roll_left_out);
                        }
                        else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MenuActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.roll_left, R.anim.roll);
                        }
                    }
                }
                // Returning false lets the view's own touch handling go on, which is what still
                // delivers a tap to the click listener above.
                return false;
            }
        });
       
        }
        return imageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels and clears a timer only if one was set, so a later call finds it null and does
        // nothing.
        if(timer !=null) {
            timer.cancel();
            timer=null;
        }
    }
}
