/*
 * Builds a satellite-dish remote page whose buttons each send one remote code through a RemoteUnit
 * bound to the device currently under control. setContentView fixes the startup order: it takes
 * the device, builds the RemoteUnit, calls DishUnit.init(), binds the buttons and then attaches
 * listeners. A tap goes through clickListener, which turns the button's tag into a code with
 * DishUnit.getSendCond and sends it once, showing mSendCodeProgress while the send runs. Volume,
 * arrow, page and jump/reverse/quick-turn buttons go through mOnLongThouchClickListener instead.
 * It looks up the code when a press starts, sends it through the synchronized longSendCode on each
 * hold callback, and keeps the progress bar up until the press ends or is cancelled.
 */
package com.norvidor.remotecontrol.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.DishUnit;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.view.OnLongThouchClickListener;

/**
 * Every button's tag must be a String holding an integer, because both listeners parse it to
 * choose the code to send.
 */
public class DishFragment extends BaseFragment {
    
    private Button                btn_sat;                                  // 卫星
    private Button                btn_mute;                                 // 静音
    private Button                btn_open;                                 // 开机
    private Button                btn_main_menu;                            // 主菜单
    private Button                btn_input_source;                         // 信源
    /**
     * Shared by both listeners: a single send shows and hides it through the RemoteUnit callbacks,
     * while a long press keeps it visible from start until end or cancel.
     */
    private ProgressBar           mSendCodeProgress;
    
    private Button                btn_page_up;                              // 上翻页
    private Button                btn_page_down;                            // 下翻页
    private Button                btn_add;                                  // 增大音量
    private Button                btn_reduce;                               // 减小音量
    
    private Button                btn_ok;                                   // OK
    /**
     * The arrow buttons, unlike OK, cancel and return, get the touch listener, so holding them
     * goes through the long-press path.
     */
    private Button                btn_up;
    private Button                btn_left;
    private Button                btn_right;
    private Button                btn_down;
    private Button                btn_cancel;
    private Button                btn_return;
    
    private Button                btn_information;                          // 信息
    private Button                btn_schedules;                            // 日程表
    private Button                btn_show_the_search;                      // 节目搜索
    private Button                btn_instant_watch;                        // 即时观看
    
    private Button                btn_red;                                  // 红色按钮
    private Button                btn_green;
    private Button                btn_yellow;
    private Button                btn_bule;                                 // 蓝色按钮
    
    private Button                btn_jump_forward;                         // 快进
    private Button                btn_dvr;                                  // DVR
    private Button                btn_jump_back;                            // 快退
    private Button                btn_reverse;                              // 逆启
    private Button                btn_suspended;                            // 暂停
    private Button                btn_quick_turn;                           // 快转
    private Button                btn_stop;                                 // 停止
    private Button                btn_video;                                // 录像
    private Button                btn_play;                                 // 播放
    
    private Button                btn_one;
    private Button                btn_two;
    private Button                btn_three;
    private Button                btn_four;
    private Button                btn_five;
    private Button                btn_six;
    private Button                btn_senven;
    private Button                btn_eight;
    private Button                btn_nine;
    private Button                btn_star;                                 // *
    private Button                btn_zero;                                 // 零
    private Button                btn_pound;                                // #
    
    private Button                btn_swap;                                 // 交替
    private Button                btn_lash_picture;                         // 闪电
    private Button                btn_sprite_location;                      // 精灵定位
    private Button                btn_bilingual;                            // 双语
    
    /**
     * Taken from the application each time the view is created and handed to the RemoteUnit, so
     * codes go to whichever device is under control at that moment.
     */
    private ManageDevice          manageDevice;
    /**
     * A new instance is built on every view creation, and both listeners send through it.
     */
    private RemoteUnit            mRemoteUnit;
    
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery, not here.
        View view = inflater.inflate(R.layout.dish_layout, container, false);
        
        // Must come before the RemoteUnit is built, since the constructor receives this device.
        manageDevice = mApplication.getmControlDevice();
        mRemoteUnit = new RemoteUnit(getActivity(), manageDevice);
        
        // Runs before any listener can call DishUnit.getSendCond, so the code table is ready
        // before the first press.
        DishUnit.init();
        // findView must run before setListener, which dereferences every button field and would
        // throw NullPointerException on an unbound one.
        findView(view);
        setListener();
        return view;
    }
    
    /**
     * Each id must exist in dish_layout and be a Button; a missing id leaves the field null and
     * setListener fails, and a different widget type makes the cast throw.
     */
    private void findView(View view) {
        
        btn_sat = (Button) view.findViewById(R.id.btn_sat);
        btn_mute = (Button) view.findViewById(R.id.btn_mute);
        btn_open = (Button) view.findViewById(R.id.btn_open);
        btn_main_menu = (Button) view.findViewById(R.id.btn_main_menu);
        btn_input_source = (Button) view.findViewById(R.id.btn_input_source);
        
        btn_page_up = (Button) view.findViewById(R.id.btn_page_up);
        btn_page_down = (Button) view.findViewById(R.id.btn_page_down);
        btn_add = (Button) view.findViewById(R.id.btn_add);
        btn_reduce = (Button) view.findViewById(R.id.btn_reduce);
        
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_up = (Button) view.findViewById(R.id.btn_up);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        btn_down = (Button) view.findViewById(R.id.btn_down);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_return = (Button) view.findViewById(R.id.btn_return);
        
        btn_information = (Button) view.findViewById(R.id.btn_information);
        btn_schedules = (Button) view.findViewById(R.id.btn_schedules);
        btn_show_the_search = (Button) view.findViewById(R.id.btn_show_the_search);
        btn_instant_watch = (Button) view.findViewById(R.id.btn_instant_watch);
        
        btn_red = (Button) view.findViewById(R.id.btn_red);
        btn_green = (Button) view.findViewById(R.id.btn_green);
        btn_yellow = (Button) view.findViewById(R.id.btn_yellow);
        btn_bule = (Button) view.findViewById(R.id.btn_bule);
        
        btn_jump_forward = (Button) view.findViewById(R.id.btn_jump_forward);
        btn_dvr = (Button) view.findViewById(R.id.btn_dvr);
        btn_jump_back = (Button) view.findViewById(R.id.btn_jump_back);
        btn_reverse = (Button) view.findViewById(R.id.btn_reverse);
        btn_suspended = (Button) view.findViewById(R.id.btn_suspended);
        btn_quick_turn = (Button) view.findViewById(R.id.btn_quick_turn);
        btn_stop = (Button) view.findViewById(R.id.btn_stop);
        btn_video= (Button) view.findViewById(R.id.btn_video);
        btn_play = (Button) view.findViewById(R.id.btn_play);
        
        btn_one = (Button) view.findViewById(R.id.btn_one);
        btn_two= (Button) view.findViewById(R.id.btn_two);
        btn_three = (Button) view.findViewById(R.id.btn_three);
        btn_four= (Button) view.findViewById(R.id.btn_four);
        btn_five = (Button) view.findViewById(R.id.btn_five);
        btn_six= (Button) view.findViewById(R.id.btn_six);
        btn_senven = (Button) view.findViewById(R.id.btn_senven);
        btn_eight= (Button) view.findViewById(R.id.btn_eight);
        btn_nine = (Button) view.findViewById(R.id.btn_nine);
        btn_star= (Button) view.findViewById(R.id.btn_star);
        btn_zero = (Button) view.findViewById(R.id.btn_zero);
        btn_pound = (Button) view.findViewById(R.id.btn_pound);
        
        btn_swap = (Button) view.findViewById(R.id.btn_swap);
        btn_lash_picture = (Button) view.findViewById(R.id.btn_lash_picture);
        btn_sprite_location = (Button) view.findViewById(R.id.btn_sprite_location);
        btn_bilingual = (Button) view.findViewById(R.id.btn_bilingual);
        
        // The progress bar is bound here, so no listener may fire before findView has run.
        mSendCodeProgress = (ProgressBar) view.findViewById(R.id.progress_dialg);
    }
    
    /**
     * Splits the buttons into two groups: single-press keys get clickListener, and keys meant to
     * be held get only the touch listener, so no button has both.
     */
    private void setListener() {
        
        // clickListener is a field initializer, so it is already non-null when this runs even
        // though it is declared further down.
        btn_sat.setOnClickListener(clickListener);
        btn_mute.setOnClickListener(clickListener);
        btn_open.setOnClickListener(clickListener);
        btn_main_menu.setOnClickListener(clickListener);
        btn_input_source.setOnClickListener(clickListener);
        
        btn_ok.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);
        btn_return.setOnClickListener(clickListener);
        
        btn_information.setOnClickListener(clickListener);
        btn_schedules.setOnClickListener(clickListener);
        btn_show_the_search.setOnClickListener(clickListener);
        btn_instant_watch.setOnClickListener(clickListener);
        
        btn_red.setOnClickListener(clickListener);
        btn_green.setOnClickListener(clickListener);
        btn_yellow.setOnClickListener(clickListener);
        btn_bule.setOnClickListener(clickListener);
        
        btn_dvr.setOnClickListener(clickListener);
        btn_suspended.setOnClickListener(clickListener);
        btn_stop.setOnClickListener(clickListener);
        btn_video.setOnClickListener(clickListener);
        btn_play.setOnClickListener(clickListener);
        
        btn_one.setOnClickListener(clickListener);
        btn_two.setOnClickListener(clickListener);
        btn_three.setOnClickListener(clickListener);
        btn_four.setOnClickListener(clickListener);
        btn_five.setOnClickListener(clickListener);
        btn_six.setOnClickListener(clickListener);
        btn_senven.setOnClickListener(clickListener);
        btn_eight.setOnClickListener(clickListener);
        btn_nine.setOnClickListener(clickListener);
        btn_star.setOnClickListener(clickListener);
        btn_zero.setOnClickListener(clickListener);
        btn_pound.setOnClickListener(clickListener);
        
        btn_swap.setOnClickListener(clickListener);
        btn_lash_picture.setOnClickListener(clickListener);
        btn_sprite_location.setOnClickListener(clickListener);
        btn_bilingual.setOnClickListener(clickListener);
        
        // These buttons get no click listener, so a press on them reaches the remote only through
        // the long-touch callbacks.
        btn_add.setOnTouchListener(mOnLongThouchClickListener);
        btn_reduce.setOnTouchListener(mOnLongThouchClickListener);
        
        btn_up.setOnTouchListener(mOnLongThouchClickListener);
        btn_left.setOnTouchListener(mOnLongThouchClickListener);
        btn_right.setOnTouchListener(mOnLongThouchClickListener);
        btn_down.setOnTouchListener(mOnLongThouchClickListener);
        
        btn_page_up.setOnTouchListener(mOnLongThouchClickListener);
        btn_page_down.setOnTouchListener(mOnLongThouchClickListener);
        
        btn_jump_back.setOnTouchListener(mOnLongThouchClickListener);
        btn_jump_forward.setOnTouchListener(mOnLongThouchClickListener);
        btn_reverse.setOnTouchListener(mOnLongThouchClickListener);
        btn_quick_turn.setOnTouchListener(mOnLongThouchClickListener);
    }
    
    /**
     * One listener serves every single-press button; the view's tag, not its id, decides which
     * code is sent.
     */
    View.OnClickListener      clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // A non-String tag throws ClassCastException and a non-numeric one
            // NumberFormatException; for example, a tag of "12" sends DishUnit.getSendCond(12).
            String code = DishUnit.getSendCond(Integer.parseInt((String) v.getTag()));
            // start and end bracket this one send, so the progress bar is visible only while it
            // runs.
            mRemoteUnit.sendRemoteCode(code, new RemoteUnit.Result_Back() {
                
                @Override
                public void start() {
                    mSendCodeProgress.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void end() {
                    mSendCodeProgress.setVisibility(View.GONE);
                }
            });
        }
    };
    
    /**
     * The order of calls is: doOnLongStart looks up the code and shows progress, each doOnLong
     * sends it, and doOnLongEnd or doCancel hides progress.
     */
    private OnLongThouchClickListener mOnLongThouchClickListener = new OnLongThouchClickListener() {
                                                                     
                                                                     // Holds the code of the most recently started press
                                                                     // and is not cleared at end; it is null only before
                                                                     // the first doOnLongStart, so doOnLong before any
                                                                     // start sends nothing.
                                                                     String code;
                                                                     
                                                                     @Override
                                                                     public void doOnLong(View v) {
                                                                         
                                                                         if (code != null) {
                                                                             longSendCode(code);
                                                                         }
                                                                     }
                                                                     
                                                                     @Override
                                                                     public void doOnLongStart(View v) {
                                                                         // Shown once for the whole hold rather than once per
                                                                         // send, which is why longSendCode's callbacks leave
                                                                         // the bar alone.
                                                                         mSendCodeProgress.setVisibility(View.VISIBLE);
                                                                         // The lookup is done once per press, so every
                                                                         // doOnLong in the same hold reuses this code without
                                                                         // parsing the tag again.
                                                                         code = DishUnit.getSendCond(Integer.parseInt((String) v.getTag()));
                                                                     }
                                                                     
                                                                     @Override
                                                                     public void doOnLongEnd(View v) {
                                                                         mSendCodeProgress.setVisibility(View.GONE);
                                                                     }
                                                                     
                                                                     @Override
                                                                     public void doCancel(View v) {
                                                                         // Cancel hides the bar too; without this, an
                                                                         // interrupted press would leave the progress bar
                                                                         // showing.
                                                                         mSendCodeProgress.setVisibility(View.GONE);
                                                                     }
                                                                     
                                                                 };
                                                                 
    /**
     * Synchronized on the fragment, so overlapping calls enter sendRemoteCode one at a time. Its
     * callbacks are empty because progress for a hold is managed by doOnLongStart and doOnLongEnd.
     */
    private synchronized void longSendCode(String code) {
        mRemoteUnit.sendRemoteCode(code, new RemoteUnit.Result_Back() {
            
            @Override
            public void start() {
            }
            
            @Override
            public void end() {
            }
        });
    }
}
