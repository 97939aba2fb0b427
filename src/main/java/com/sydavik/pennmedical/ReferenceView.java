/*
 * Root list of the Ref tab. Each onCreateView parses data/taxonomy.xml, lists the title of every
 * heading element, and keeps the NodeList so that row positions map to elements. A tapped heading
 * with a non-empty pdf attribute opens in a PDFViewContainer. Any other tapped heading opens a
 * SectionTable, which receives both the element and an xpath argument built from its title. Both
 * replacements go into the container this fragment was given and onto the back stack.
 */
package com.sydavik.pennmedical;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReferenceView extends Fragment {

    /**
     * Every heading element in taxonomy.xml, nested ones included, in document order; row i is
     * item i.
     */
    private NodeList documents;

    public static final String LABEL = "label";
    public static final String DESCRIPTION = "description";

    public ArrayList<HashMap> listData = new ArrayList<HashMap>();
    private ListView listView;
    private AbstractTwoColumnListAdapter twoColumnListAdapter;

    public ReferenceView() {
    }


    /**
     * This view is detached from its old parent before it is inflated again.
     */
    private View view;
    /**
     * The container from onCreateView, whose id is the target of the replace transactions.
     */
    public ViewGroup viewCont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vCont,
                             Bundle savedInstanceState) {


        // A view kept from an earlier creation is removed from its old parent before a new one is
        // inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.reference_tab_wrapper, vCont, false);
        } catch (InflateException e) {
            Log.e("ReferenceView", "InflateException:" + e.getMessage());
        }

        this.viewCont = vCont;

        // The file is parsed on each view creation, including a return through Back. If parsing
        // fails, documents keeps its previous value, which is null before the first success.
        try {

            InputStream in = getActivity().getAssets().open("data/taxonomy.xml");

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc = db.parse(in);
            in.close();

            documents = doc.getElementsByTagName("heading");

        } catch (IOException e) {
            Log.e("ReferenceView", "IOException "+e);
        } catch (ParserConfigurationException e) {
            Log.e("ReferenceView", "ParserConfigurationException "+e);
        } catch (SAXException e) {
            Log.e("ReferenceView", "SAXException "+e);
        }

        // Cleared so that repeated view creations do not duplicate the rows.
        listData.clear();

        for(int i=0; i<documents.getLength(); i++) {
            Element e = (Element) documents.item(i);
            String parentTitle = e.getAttribute("title");
            HashMap<String,String> map = new HashMap<String, String>();
            map.put(LABEL, parentTitle);
            map.put(DESCRIPTION, "");
            listData.add(map);
        }


        listView = view.findViewById(R.id.listView);
        twoColumnListAdapter = new AbstractTwoColumnListAdapter(getActivity(), listData);
        listView.setAdapter(twoColumnListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the NodeList index because the rows were built in that
                // order.
                Element e = (Element) documents.item(position);

                // If the PDF is not null, then go to the document
                String pContent = e.getAttribute("pdf");

                // getAttribute gives an empty string when pdf is absent, which sends the tap to
                // the SectionTable branch.
                if(pContent != null && pContent.length() > 0) {
                    Fragment newReferenceFragment = new PDFViewContainer();
                    ((PDFViewContainer) newReferenceFragment).parentElement = e;
                    Bundle arguments = new Bundle();
                    arguments.putString(PDFViewContainer.ARG_DOCUMENT, e.getAttribute("pdf"));
                    arguments.putString(PDFViewContainer.ARG_TITLE, e.getAttribute("title"));
                    newReferenceFragment.setArguments(arguments);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(viewCont.getId(), newReferenceFragment, "PDFView");
                    transaction.addToBackStack("PDFView");
                    transaction.commit();
                }
                else {
                    Fragment newSectionTable = new SectionTable();
                    ((SectionTable) newSectionTable).parentElement = e;
                    Bundle arguments = new Bundle();
                    // The title goes through SectionTable.xpathLiteral before it becomes the
                    // predicate value, as in /taxonomy/heading[@title=...].
                    String xpath = "/taxonomy/heading[@title="+SectionTable.xpathLiteral(e.getAttribute("title"))+"]";
                    arguments.putString("xpath", xpath);
                    newSectionTable.setArguments(arguments);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Added to the back stack, so Back returns to this list and runs onCreateView
                    // again.
                    transaction.replace(viewCont.getId(), newSectionTable, "SectionTable");
                    transaction.addToBackStack("SectionTable");
                    transaction.commit();
                }

            }
        });

        // The action bar title is always "Reference", whatever the previous screen set.
        getActivity().getActionBar().setTitle("Reference");

        return view;
    }
}
