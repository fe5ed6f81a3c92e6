/*
 * Empty support-library fragment with no views or behaviour of its own.
 */
package com.norvidor.remotecontrol.fragment;

import android.support.v4.app.Fragment;

public class WelcomeFregment extends Fragment{

}
