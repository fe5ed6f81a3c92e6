/*
 * Lets the user lay out a custom remote for one IR device by dragging key types from a palette
 * grid onto a free-form body area. The saved buttons for the controller's MAC and the IR device id
 * are loaded from the database into mIrButtonList. initView rebuilds every on-screen Button from
 * that list, so the list is the single source of positions and labels. A palette drop creates and
 * persists a new row. Dragging a placed button either saves its new position or, when released
 * over the delete icon, removes it from the list and the database before the rebuild.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.view.DragGrid;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddCustomButtonActicity extends TitleActivity implements
        View.OnTouchListener {

    /**
     * Drawables per key type, indexed by ButtonTable keytype (0 to 19); this one is used for a
     * button whose CODE is null or empty. All four arrays have 20 entries in the same order, so
     * one index selects matching images across them.
     */
    public static int mUnstudyList[] = { R.drawable.c_left_unstudy_selector,
            R.drawable.c_right_unstudy_selector,
            R.drawable.c_up_unstudy_selector,
            R.drawable.c_down_unstudy_selector,
            R.drawable.nc_ok_unstudy_selector,
            R.drawable.nc_open_unstudy_selector,
            R.drawable.nc_v_add_unstudy_selector,
            R.drawable.nc_rd_unstudy_selector,
            R.drawable.nc_vadd_unstudy_selector,
            R.drawable.nc_vrd_unstudy_selector, R.drawable.c_dig_selector,
            R.drawable.nc_custom_selector,
            R.drawable.nc_off_unstudy_selector,
            R.drawable.nc_on_unstudy_selector,
            R.drawable.nc_volume_up_unstduy_selector,
            R.drawable.nc_volume_down_unstudy_selector,
            R.drawable.nc_mute_unstudy_selector,
            R.drawable.nc_menu_unstudy_selector,
            R.drawable.nc_return_unstudy_selector,
            R.drawable.nc_tv_unstudy_selector };

    /**
     * Used instead of mUnstudyList once a button has a non-empty CODE.
     */
    public static int mStudyList[] = { R.drawable.c_left_study_selector,
            R.drawable.c_right_study_selector, R.drawable.c_up_study_selector,
            R.drawable.c_down_study_selector, R.drawable.nc_ok_study_selector,
            R.drawable.nc_open_study_selector,
            R.drawable.nc_v_add_study_selector,
            R.drawable.nc_rd_study_slector,
            R.drawable.nc_vadd_study_selector,
            R.drawable.nc_vrd_study_selector, R.drawable.c_dig_selector,
            R.drawable.nc_custom_selector,
            R.drawable.nc_off_study_selector,
            R.drawable.nc_on_study_selector,
            R.drawable.nc_volume_up_stduy_selector,
            R.drawable.nc_volume_down_study_selector,
            R.drawable.nc_mute_study_selector,
            R.drawable.nc_menu_study_selector,
            R.drawable.nc_return_study_selector,
            R.drawable.nc_tv_study_selector };

    public static int mSelList[] = { R.drawable.c_left_study_sel,
            R.drawable.c_right_study_sel, R.drawable.c_up_study_sel,
            R.drawable.c_down_study_sel, R.drawable.nc_ok_study_sel,
            R.drawable.nc_open_study_sel, R.drawable.nc_v_add_study_sel,
            R.drawable.nc_rd_study_sel, R.drawable.nc_vadd_study_sel,
            R.drawable.nc_vrd_study_sel, R.drawable.c_dig_sel,
            R.drawable.custom_sel,
            R.drawable.nc_off_sel1,
            R.drawable.nc_on_study_sel,
            R.drawable.nc_volume_up_stduy_sel,
            R.drawable.nc_volume_down_study_sel,
            R.drawable.nc_mute_study_sel, R.drawable.nc_menu_study_sel,
            R.drawable.nc_return_study_sel, R.drawable.nc_tv_study_sel };

    /**
     * Palette images shown by CustomAdapter; a grid position becomes the keytype of the button
     * created from it.
     */
    public static int mGrilItemList[] = { R.drawable.c_left_study_sel,
            R.drawable.c_right_study_sel, R.drawable.c_up_study_sel,
            R.drawable.c_down_study_sel, R.drawable.nc_ok_study_sel,
            R.drawable.nc_open_study_sel, R.drawable.nc_v_add_study_sel,
            R.drawable.nc_rd_study_sel, R.drawable.nc_vadd_study_sel,
            R.drawable.nc_vrd_study_sel,
            R.drawable.c_custom_1,
            R.drawable.c_custom_2,
            R.drawable.nc_off_sel1,
            R.drawable.nc_on_study_sel,
            R.drawable.nc_volume_up_stduy_sel,
            R.drawable.nc_volume_down_study_sel,
            R.drawable.nc_mute_study_sel, R.drawable.nc_menu_study_sel,
            R.drawable.nc_return_study_sel, R.drawable.nc_tv_study_sel };

    /**
     * Rows for the current device, in query order; new rows are appended, and saveButton derives
     * each new INDEX from the last element.
     */
    private List<ButtonTable>   mIrButtonList       = new ArrayList<ButtonTable>();

    /**
     * Status height plus 42dp; inDeleteLocation adds it to a body-relative top to compare with the
     * icon's screen position.
     */
    private int                 mStatusHeight;

    private DragGrid            mDragGridOne;

    /**
     * Body size is read in onWindowFocusChanged and stays 0 until then, so before that inBoady
     * rejects every drop and onTouch clamps against 0.
     */
    private int                 mBodyHeight;

    private int                 mBodyWidth;

    private int                 buttonH;

    private int                 buttonW;

    private float               left                = 0;

    private float               top                 = 0;

    private float               lastX;
    
    private float               lastY;

    /**
     * Screen position of the body layout, captured when a palette drag starts; used to convert
     * drop points to body margins.
     */
    private float               mLeft;

    private float               mTop;

    private FrameLayout         mBoadyLayout;

    /**
     * INDEX of the button currently being dragged; Integer.MAX_VALUE means no drag in progress.
     */
    private int                 tagButton           = Integer.MAX_VALUE;

    private Button              mShowButton;

    private ImageView           mDeleteImage;

    private ManageDevice        mDevice;

    private IRDevice          mIrDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_custom_layout);
        setBodyBgBlack();
        setBackButtonVisble();

        buttonH = CommonUnit.dip2px(this, 100);
        buttonW = CommonUnit.dip2px(this, 76);
        setSaveButtonOnclick();

        // Must run before querAllButton, which reads both mDevice and mIrDevice.
        mStatusHeight = Settings.STATUS_HEIGHT
                + CommonUnit.dip2px(this, 42);
        mDevice = mApplication.getmControlDevice();

        // The extra is required: a missing one leaves mIrDevice null and the next line fails.
        mIrDevice = (IRDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        setTitle(mIrDevice.getNAME());
        querAllButton();

        // Views must be found before listeners are attached and before initView adds buttons to
        // the body layout.
        findView();
        setListener();
        initView();
        mDragGridOne.setAdapter(new CustomAdapter());
    }

    private void findView() {

        mDragGridOne = (DragGrid) findViewById(R.id.grid_1);
        mBoadyLayout = (FrameLayout) findViewById(R.id.body_layout);
        mShowButton = (Button) findViewById(R.id.add_btn);
        mDeleteImage = (ImageView) findViewById(R.id.delete_icon);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mBodyWidth = mBoadyLayout.getWidth();
        mBodyHeight = mBoadyLayout.getHeight();

    }

    private void setListener() {

        mShowButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mDragGridOne.setVisibility(View.VISIBLE);
            }
        });

        // A palette drag hides the grid as soon as it starts and places a button where it ends.
        mDragGridOne.setOnItemSlidListener(new DragGrid.OnItemSlidListener() {
            // Palette position from startMove, kept until endMove uses it as the new button's
            // keytype.
            int mPostion;

            @Override
            public void startMove(int postion) {
                mPostion = postion;
                int[] location = new int[2];
                mBoadyLayout.getLocationOnScreen(location);
                mLeft = location[0];
                mTop = location[1];
                mDragGridOne.setVisibility(View.GONE);
            }

            @Override
            public void endMove(int x, int y) {
                // The drop point is converted from screen to body coordinates by subtracting mLeft
                // and mTop. For example, with P_HEIGHT 1280, a drop at y 1250 becomes 1200 before
                // that subtraction.
                if (inBoady(x, y)) {
                    // keep the dropped button on screen near the edges
                    if ((y + 50) > Settings.P_HEIGHT) {
                        y = y - 50;
                    }
                    if ((x + 50) > Settings.P_WIDTH) {
                        x = x - 50;
                    }
                    addButton(x - mLeft, y - mTop, mPostion, null);
                }

            }
        });
    }

    /**
     * Uses strict bounds, so a point exactly on the body's edge counts as outside.
     */
    private boolean inBoady(int x, int y) {
        if ((x > mLeft) && (x < (mLeft + mBodyWidth))) {
            if ((y > mTop) && (y < (mTop + mBodyHeight))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds one Button sized 76dp wide by 100dp high and places it with top-left margins. With
     * irButton null it first creates and saves a new row; otherwise it only draws the existing
     * row, which is how initView redraws without writing to the database.
     */
    private void addButton(float x, float y, int index, ButtonTable irButton) {
        Button mAddNewButton = new Button(this);
        mAddNewButton.setOnTouchListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonW,
                buttonH);
        layoutParams.gravity = (Gravity.LEFT | Gravity.TOP);
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        mAddNewButton.setLayoutParams(layoutParams);
        mAddNewButton.setBackgroundResource(mUnstudyList[index]);
        mAddNewButton.setTextColor(getResources().getColorStateList(R.color.custom_unstudy_selector));

        if (irButton == null) {
            irButton = saveButton(x, y, index, null);
        } else {
            // A stored IR code switches the button to its studied image and text color.
            if ((irButton.getCODE() != null) && (irButton.getCODE().length() != 0)) {
                mAddNewButton.setBackgroundResource(mStudyList[index]);
                mAddNewButton.setTextColor(getResources().getColorStateList(R.color.custom_study_selector));
            }
        }
        // Key types 10 and 11 centre their label; other types put it along the bottom edge.
        if ((irButton.getKeytype() == 10) || (irButton.getKeytype() == 11)) {
            mAddNewButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            mAddNewButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        mAddNewButton.setSingleLine();
        mAddNewButton.setText(irButton.getKEY_NAM());
        mAddNewButton.setEllipsize(TextUtils.TruncateAt.END);
        mAddNewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The ButtonTable in the tag is how onTouch finds the row to move, save or delete.
        mAddNewButton.setTag(irButton);
        mBoadyLayout.addView(mAddNewButton);
    }

    /**
     * With irButton null, creates a row for the current MAC and IR device and appends it to
     * mIrButtonList; in both cases it then stores x and y and upserts the row. On SQLException the
     * row is still returned and stays in the list, so the screen and the database can disagree
     * until the next reload.
     */
    private ButtonTable saveButton(float x, float y, int index, ButtonTable irButton) {
        if (irButton == null) {
            irButton = new ButtonTable();
            irButton.setMac(mDevice.getDeviceMac());
            irButton.setParentID(mIrDevice.getDeviceId());
            if (mIrButtonList.isEmpty()) {
                irButton.setINDEX(0);
            } else {
                // Takes the last row's INDEX plus one, not the maximum. For example, with list
                // INDEX values 0, 1, 2 the new row gets 3; after the row with INDEX 2 is deleted,
                // the next new row gets 2 again.
                irButton.setINDEX(mIrButtonList.get(mIrButtonList.size() - 1).getINDEX() + 1);
            }
            irButton.setKeytype(index);
            // A new digit or custom key starts with its default label; a moved button keeps its
            // own, which learning may have set.
            if (index == 10) {
            	irButton.setKEY_NAM("1");
            } else if (index == 11) {
            	irButton.setKEY_NAM(getString(R.string.custom));
            }
            mIrButtonList.add(irButton);
        }
        
        irButton.setPos_x(x);
        irButton.setPos_y(y);
        try {
            ButtonTableDao daoDao = new ButtonTableDao(getHelper());
            daoDao.createOrUpdate(irButton);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return irButton;
    }

    /**
     * Supplies one 60dp square ImageView per entry of mGrilItemList, which gives 20 palette cells.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGrilItemList.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int width = CommonUnit.dip2px(AddCustomButtonActicity.this, 60);
            ImageView imageView = new ImageView(AddCustomButtonActicity.this);
            // Positions 10 and 11 are scaled to fit inside the cell, while the others are cropped
            // to fill it.
            if ((position == 10) || (position == 11)) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }
            imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            imageView.setImageDrawable(getResources().getDrawable(mGrilItemList[position]));
            return imageView;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // only the button that started the gesture may be dragged
        if ((tagButton == Integer.MAX_VALUE)
                || (tagButton == ((ButtonTable) v.getTag()).getINDEX())) {
            float dx = 0;
            float dy = 0;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Locks the gesture to this button and keeps raw screen coordinates, so each
                    // later move measures from the previous event.
                    tagButton = ((ButtonTable) v.getTag()).getINDEX();
                    mDeleteImage.setVisibility(View.VISIBLE);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    left = v.getLeft();
                    top = v.getTop();
                    break;
                case MotionEvent.ACTION_MOVE:

                    dx = event.getRawX() - lastX;
                    dy = event.getRawY() - lastY;

                    // Shifts the current frame by the finger's movement, then clamps it inside the
                    // body. For example, with a body width of 720 and a view width of 228, left +
                    // dx = -10 becomes left 0 and right 228.
                    left = v.getLeft() + dx;
                    top = v.getTop() + dy;
                    float right = v.getRight() + dx;
                    float bottom = v.getBottom() + dy;
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > mBodyWidth) {
                        right = mBodyWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    if (bottom > mBodyHeight) {
                        bottom = mBodyHeight;
                        top = bottom - v.getHeight();
                    }
                    // Moves the view directly for smooth dragging; the layout params are updated
                    // only on release, so a relayout before then would snap it back.
                    v.layout((int) left, (int) top, (int) right, (int) bottom);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();

                    // The icon switches to its active image while the button's top-right corner is
                    // over it.
                    if (inDeleteLocation(left + v.getWidth(), top)) {
                        mDeleteImage.setBackgroundResource(R.drawable.delete_icon);
                    } else {
                        mDeleteImage.setBackgroundResource(R.drawable.undelete_icon);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Releases the lock so any button can start the next drag.
                    tagButton = Integer.MAX_VALUE;

                    // left and top hold the values from the last move, or the view's own position
                    // when it was only tapped, in which case that position is saved again.
                    if (inDeleteLocation(left + v.getWidth(), top)) {
                        ButtonTable irButton = (ButtonTable) v.getTag();

                        // Removes the exact object stored in the tag, then deletes its row, and
                        // redraws the body without it.
                        mIrButtonList.remove(irButton);
                        deleteButtonKey(irButton);
                        initView();
                    } else {
                        // Copies the dragged frame into the margins so the position survives later
                        // layouts, then persists it under the same keytype.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.gravity = (Gravity.LEFT | Gravity.TOP);

                        layoutParams.leftMargin = (int) left;
                        layoutParams.topMargin = (int) top;
                        v.setLayoutParams(layoutParams);
                        ButtonTable irButton = (ButtonTable) v.getTag();
                        if (irButton != null) {
                            saveButton(left, top, irButton.getKeytype(), irButton);
                        }
                        initView();

                    }

                    mDeleteImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the event for the button's own handling, such as clicks.
        return false;
    }

    // checks whether the button's top-right corner (body coordinates) lies over the delete icon
    private boolean inDeleteLocation(float left, float top) {
        // Only the vertical coordinate is shifted by mStatusHeight; the horizontal one is compared
        // with the icon's screen x as it is. Both checks include the icon's edges.
        top = top + mStatusHeight;
        int[] location = new int[2];
        mDeleteImage.getLocationOnScreen(location);
        int iconLeft = location[0];
        int iconTop = location[1];
        if ((iconLeft > left) || (left > (iconLeft + mDeleteImage.getWidth()))) {
            return false;
        }
        if ((iconTop > top) || (top > (iconTop + mDeleteImage.getHeight()))) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads rows from the database and rebuilds the body whenever any started activity
        // returns, whatever its result code.
        querAllButton();
        initView();
    }

    private void deleteButtonKey(ButtonTable irButton) {
        try {
            ButtonTableDao daButtonDao = new ButtonTableDao(getHelper());
            daButtonDao.delete(irButton);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A touch that reaches the activity outside the visible palette hides it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragGridOne.getVisibility() == View.VISIBLE) {

            if (!inRangeOfView(mDragGridOne, event)) {
                mDragGridOne.setVisibility(View.GONE);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Compares the event's x and y with the view's on-screen rectangle, edges included.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y
                || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    private void initView() {

        // Clearing first keeps one Button per row; addButton is called with each row, so nothing
        // is written back.
        mBoadyLayout.removeAllViews();
        for (ButtonTable buuButton : mIrButtonList) {
            addButton(buuButton.getPos_x(), buuButton.getPos_y(), buuButton.getKeytype(), buuButton);
        }
    }

    private void querAllButton() {
        try {
            ButtonTableDao dao = new ButtonTableDao(getHelper());
            // The list is cleared before the query, so if the query fails the body is left empty
            // rather than stale.
            mIrButtonList.clear();
            mIrButtonList.addAll(dao.queryButton(mDevice.getDeviceMac(), mIrDevice.getDeviceId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
