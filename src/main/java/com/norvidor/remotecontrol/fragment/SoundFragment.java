/*
 * Gives the TV remote page a sound layout and its own button table. TVFragment does all the
 * wiring, sending and learning, and reads the layout id and the rows only through these two
 * overrides.
 */
package com.norvidor.remotecontrol.fragment;

import com.norvidor.remotecontrol.R;

/**
 * Sound page: the TV page with the INDEX values that SoundAdapter names (0 to 9) and three custom
 * buttons.
 */
public class SoundFragment extends TVFragment {

    /** View id, INDEX, picture while unlearned, picture once learned, and a fifth entry for a custom button. */
    private static final int[][] BUTTONS = {
            {R.id.btn_open, 0, R.drawable.t_open_unstudy_selector, R.drawable.t_open_study_selector},
            {R.id.btn_mute, 1, R.drawable.t_mute_unstudy_selector, R.drawable.t_mute_study_selector},
            {R.id.btn_up, 2, R.drawable.s_up_unstudy_selector, R.drawable.s_up_study_selector},
            {R.id.btn_down, 3, R.drawable.s_down_unstudy_selector, R.drawable.s_down_study_selector},
            {R.id.btn_left, 4, R.drawable.s_left_unstudy_selector, R.drawable.s_left_study_selector},
            {R.id.btn_right, 5, R.drawable.s_rigth_unstudy_selector, R.drawable.s_rigth_study_selector},
            {R.id.btn_next, 6, R.drawable.s_next_unstudy_selector, R.drawable.s_next_study_selector},
            {R.id.btn_loop, 7, R.drawable.s_loop_unstudy_selector, R.drawable.s_loop_study_selector},
            {R.id.btn_single, 8, R.drawable.s_single_unstudy_selector, R.drawable.s_single_study_selector},
            {R.id.btn_source, 9, R.drawable.s_source_unstudy_selector, R.drawable.s_source_study_selector},
            {R.id.btn_custom_one, 10, R.drawable.custom_nor, R.drawable.custom_selector, 1},
            {R.id.btn_custom_two, 11, R.drawable.custom_nor, R.drawable.custom_selector, 1},
            {R.id.btn_custom_three, 12, R.drawable.custom_nor, R.drawable.custom_selector, 1}};

    @Override
    protected int getLayoutId() {
        // This layout must contain every view id named in BUTTONS, because TVFragment looks each
        // one up, tags it and sets its listener.
        return R.layout.control_sound_layout;
    }

    @Override
    protected int[][] getButtons() {
        // The static table itself is returned. TVFragment uses row[1] as the key of its
        // learned-button map, so INDEX values must stay unique within the page. It treats rows 10
        // to 12 as custom because they are longer than four entries.
        return BUTTONS;
    }
}
