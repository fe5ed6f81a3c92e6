/*
 * Reuses the TV page's behaviour, swapping in its own layout and button table through the two
 * overrides. Each BUTTONS row gives a view id, an INDEX, and the unlearned and learned pictures.
 * The INDEX values run from 0 to 29 without gaps: source is 13, the digit keys one through nine
 * are 14 to 22, zero is 23, and the custom buttons are 24 to 29.
 */
package com.norvidor.remotecontrol.fragment;

import com.norvidor.remotecontrol.R;

/**
 * Set-top box page: the TV page with the INDEX values that STBAdapter names (0 to 12), the source
 * key, the digit keys and six custom buttons.
 */
public class STBFragment extends TVFragment {

    /** View id, INDEX, picture while unlearned, picture once learned, and a fifth entry for a custom button. */
    private static final int[][] BUTTONS = {
            {R.id.btn_open, 0, R.drawable.t_open_unstudy_selector, R.drawable.t_open_study_selector},
            {R.id.btn_mute, 1, R.drawable.t_mute_unstudy_selector, R.drawable.t_mute_study_selector},
            {R.id.btn_up, 2, R.drawable.t_up_unstudy_selector, R.drawable.t_up_study_selector},
            {R.id.btn_down, 3, R.drawable.t_down_unstudy_selector, R.drawable.t_down_study_selector},
            {R.id.btn_left, 4, R.drawable.t_left_unstudy_selector, R.drawable.t_left_study_selector},
            {R.id.btn_right, 5, R.drawable.t_right_unstudy_selector, R.drawable.t_right_study_selector},
            {R.id.btn_ok, 6, R.drawable.t_ok_unstudy_selector, R.drawable.t_ok_study_selector},
            {R.id.btn_sub_up, 7, R.drawable.t_sub_up_unstudy_selector, R.drawable.t_sub_up_study_selector},
            {R.id.btn_sub_down, 8, R.drawable.t_sub_down_unstudy_selector, R.drawable.t_sub_down_study_selector},
            {R.id.btn_volume_up, 9, R.drawable.t_volume_up_unstduy_selector, R.drawable.t_volume_up_stduy_selector},
            {R.id.btn_volume_down, 10, R.drawable.t_volume_down_unstudy_selector, R.drawable.t_volume_down_study_selector},
            {R.id.btn_menu, 11, R.drawable.t_menu_unstudy_selector, R.drawable.t_menu_study_selector},
            {R.id.btn_return, 12, R.drawable.t_return_unstudy_selector, R.drawable.t_return_study_selector},
            {R.id.btn_source, 13, R.drawable.s_source_unstudy_selector, R.drawable.s_source_study_selector},
            {R.id.btn_number_one, 14, R.drawable.key_one_nor, R.drawable.key_one_selector},
            {R.id.btn_number_two, 15, R.drawable.key_two_nor, R.drawable.key_two_selector},
            {R.id.btn_number_three, 16, R.drawable.key_three_nor, R.drawable.key_three_selector},
            {R.id.btn_number_four, 17, R.drawable.key_four_nor, R.drawable.key_four_selector},
            {R.id.btn_number_five, 18, R.drawable.key_five_nor, R.drawable.key_five_selector},
            {R.id.btn_number_six, 19, R.drawable.key_six_nor, R.drawable.key_six_selector},
            {R.id.btn_number_senven, 20, R.drawable.key_senven_nor, R.drawable.key_senven_selector},
            {R.id.btn_number_eight, 21, R.drawable.key_eight_nor, R.drawable.key_eight_selector},
            {R.id.btn_number_nine, 22, R.drawable.key_nine_nor, R.drawable.key_nine_selector},
            {R.id.btn_number_zero, 23, R.drawable.key_zero_nor, R.drawable.key_zero_selector},
            {R.id.btn_custom_one, 24, R.drawable.custom_nor, R.drawable.custom_selector, 1},
            {R.id.btn_custom_two, 25, R.drawable.custom_nor, R.drawable.custom_selector, 1},
            {R.id.btn_custom_three, 26, R.drawable.custom_nor, R.drawable.custom_selector, 1},
            {R.id.btn_custom_four, 27, R.drawable.custom_nor, R.drawable.custom_selector, 1},
            {R.id.btn_custom_five, 28, R.drawable.custom_nor, R.drawable.custom_selector, 1},
            {R.id.btn_custom_six, 29, R.drawable.custom_nor, R.drawable.custom_selector, 1}};

    /**
     * The layout must contain every view id listed in BUTTONS.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.control_stb_layout;
    }

    /**
     * Rows have four entries, except the six custom rows, which add a fifth entry of 1. Any
     * reading of row[4] has to check the row length first.
     */
    @Override
    protected int[][] getButtons() {
        // The same static array is returned every time, so changing a row changes it for every STB
        // page.
        return BUTTONS;
    }
}
