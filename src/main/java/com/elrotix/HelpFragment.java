package com.elrotix;

import android.support.v4.app.Fragment;

// SKELETON: to be written
public class HelpFragment extends Fragment {
}
