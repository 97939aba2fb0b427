package com.sydavik.pennmedical;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Home tab. The view is kept in a field and detached from its old container before it is
 * inflated again.
 */
public class HomeView extends Fragment {
    private View view;
    public ViewGroup viewCont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view != null){
            // The view from an earlier call may still be attached to an old container. It is
            // detached before the field is overwritten.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try{
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.home_tab_wrapper, container, false);
        }catch(InflateException e){
            Log.e("HomeView","InflateException:"+e.getMessage());
        }
        viewCont = container;
        ActionBar abf = getActivity().getActionBar();
        abf.setTitle("Home");
        return view;
    }

}
