/*
 * Shows a PDF from the app's assets in a PDFView and puts its title on the action bar. onCreate
 * reads the file name and title from the arguments. In onCreateView, a parentElement set by the
 * creating list fragment overrides both with its pdf and title attributes. When the Home tab
 * (index 0) is selected, an empty layout is shown instead and no PDF is loaded.
 */
package com.sydavik.pennmedical;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import org.w3c.dom.Element;

public class PDFViewContainer extends Fragment {
	/**
	 * Argument keys filled in by ReferenceView and ProtocolTable; the document value is the asset
	 * name without the ".pdf" extension.
	 */
	public static final String ARG_DOCUMENT = "document";
	public static final String ARG_TITLE = "title";
	
	public String filename;
	public Element parentElement;
    public String title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments must be set before the fragment is created, because getArguments() is
		// dereferenced without a check.
		if (getArguments().containsKey(ARG_DOCUMENT)) {
			this.filename = getArguments().getString(ARG_DOCUMENT);
		}
		if (getArguments().containsKey(ARG_TITLE)) {
            this.title = getArguments().getString(ARG_TITLE);
        }
	}

    /**
     * This view is detached from its old parent before a new one is inflated, because an attached
     * view cannot join another parent.
     */
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // We are currently on the home screen
        if(((MainActivity)getActivity()).tabHost.getCurrentTab() == 0) {
            // A view kept from an earlier call is removed from its old parent before it is
            // replaced.
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }

            // The Home tab gets an empty layout, and the action bar title is left unchanged.
            view = inflater.inflate(R.layout.empty_view, container, false);
        }
        else {
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }

            try {
                view = inflater.inflate(R.layout.pdf_view, container, false);
            } catch (InflateException e) {
                Log.e("PDFViewContainer", "InflateException:" + e.getMessage());
            }


            PDFView pdfView = view.findViewById(R.id.pdfview);

            if (parentElement != null) {
                // getAttribute returns an empty string for a missing attribute, so an element
                // without pdf sets filename to "" and the asset looked up is ".pdf".
                filename = parentElement.getAttribute("pdf");
                title = parentElement.getAttribute("title");
            }

            // The asset name is the filename plus ".pdf"; for example, filename "burns" opens the
            // asset "burns.pdf".
            pdfView.fromAsset(filename + ".pdf")
                    .defaultPage(1)
                    .enableSwipe(true)
                    .load();


            getActivity().getActionBar().setTitle(title);
        }

		return view;
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
