/*
 * Lists the protocol elements under one taxonomy element and opens a tapped protocol's PDF in a
 * PDFViewContainer. The element comes from parentElement when the creating fragment set it.
 * Otherwise the xpath argument is evaluated against data/taxonomy.xml in onCreate, and again in
 * onCreateView if it is still null. Each protocol's title becomes one row, with an empty
 * description, through AbstractTwoColumnListAdapter. A row's position indexes back into the same
 * NodeList to find the tapped element.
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
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A fragment listing the protocols of one section of the taxonomy.
 */
public class ProtocolTable extends Fragment {
    /**
     * The fragment argument holding the XPath of the section to show.
     */
    public static final String ARG_XPATH = "xpath";


    /**
     * Every protocol element below parentElement at any depth, in document order; row i of the
     * list is item i of this list.
     */
    private NodeList documents;
    /**
     * May be assigned by the creating fragment before the transaction commits, which skips the XML
     * parsing.
     */
    public Element parentElement;
    public String xpath;
    public String title;
    /**
     * The container passed to onCreateView; its id is the target when a PDF fragment replaces this
     * one.
     */
    public ViewGroup viewCont;

    public static final String LABEL = "label";
    public static final String DESCRIPTION = "description";

    /**
     * Rebuilt on every onCreateView; it is cleared first so that a returning view does not list
     * its rows twice.
     */
    public ArrayList<HashMap> listData = new ArrayList<HashMap>();
    private ListView listView;
    private AbstractTwoColumnListAdapter twoColumnListAdapter;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProtocolTable() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An element handed in by the fragment that created this one is kept. Otherwise the XPath
        // must select an element. If nothing matches, evaluate returns null and parentElement
        // stays null.
        xpath = getArguments().getString(ARG_XPATH);
        if (parentElement == null && getArguments().containsKey(ARG_XPATH)) {

            try {
                // taxonomy.xml is parsed again for every instance without an element. Any failure
                // is only logged and leaves parentElement null.
                InputStream in = getActivity().getAssets().open("data/taxonomy.xml");

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbFactory.newDocumentBuilder();
                Document doc = db.parse(in);
                in.close();
                XPath xPath = XPathFactory.newInstance().newXPath();
                // With XPathConstants.NODE, only the first match in document order is returned.
                // The cast fails if the path selects a node that is not an element, such as an
                // attribute.
                parentElement = (Element) xPath.evaluate(xpath, doc,
                        XPathConstants.NODE);

            } catch (IOException e) {
                Log.e("ProtocolTable", "IOException "+e);
            } catch (ParserConfigurationException e) {
                Log.e("ProtocolTable", "ParserConfigurationException "+e);
            } catch (SAXException e) {
                Log.e("ProtocolTable", "SAXException "+e);
            } catch (XPathException e) {
                Log.e("ProtocolTable", "XPathException "+e);
            }

        }
    }

    /**
     * This view is detached from its old parent before it is inflated again.
     */
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vCont,
                             Bundle savedInstanceState) {


        // A view kept from an earlier creation is detached from its old parent before the new
        // inflate.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.reference_tab_wrapper, vCont, false);
        } catch (InflateException e) {
            Log.e("ProtocolTable", "InflateException:" + e.getMessage());
        }


        this.viewCont = vCont;



        // Repeats the lookup from onCreate; the steps below need a non-null element.
        if(parentElement == null) {

            try {
                InputStream in = getActivity().getAssets().open("data/taxonomy.xml");

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbFactory.newDocumentBuilder();
                Document doc = db.parse(in);
                in.close();
                XPath xPath = XPathFactory.newInstance().newXPath();
                parentElement = (Element) xPath.evaluate(xpath, doc,
                        XPathConstants.NODE);

            } catch (IOException e) {
                Log.e("ProtocolTable", "IOException "+e);
            } catch (ParserConfigurationException e) {
                Log.e("ProtocolTable", "ParserConfigurationException "+e);
            } catch (SAXException e) {
                Log.e("ProtocolTable", "SAXException "+e);
            } catch (XPathException e) {
                Log.e("ProtocolTable", "XPathException "+e);
            }

        }

        title = parentElement.getAttribute("title");
        // getElementsByTagName collects descendants at every depth, not only direct children.
        documents = parentElement.getElementsByTagName("protocol");

        listData.clear();

        for(int i=0; i<documents.getLength(); i++) {
            Element e = (Element) documents.item(i);
            String parentTitle = e.getAttribute("title");
            HashMap<String,String> map = new HashMap<String, String>();
            // For example, <protocol title="Burns"/> becomes the row {label: "Burns", description:
            // ""}.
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
                // Rows were added in NodeList order, so the clicked position is also the index of
                // its element.
                Element e = (Element) documents.item(position);

                // If the PDF is not null, then go to the document
                String pContent = e.getAttribute("pdf");

                // A missing pdf attribute gives an empty string, so a tap on such a protocol does
                // nothing.
                if(pContent != null && pContent.length() > 0) {
                    Fragment newReferenceFragment = new PDFViewContainer();
                    ((PDFViewContainer) newReferenceFragment).parentElement = e;
                    Bundle arguments = new Bundle();
                    arguments.putString(PDFViewContainer.ARG_DOCUMENT, e.getAttribute("pdf"));
                    arguments.putString(PDFViewContainer.ARG_TITLE, e.getAttribute("title"));
                    newReferenceFragment.setArguments(arguments);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The PDF fragment replaces this one in the same container and is added to the
                    // back stack, so Back returns here. onCreateView then runs again and reuses
                    // parentElement.
                    transaction.replace(viewCont.getId(), newReferenceFragment, "PDFView");
                    transaction.addToBackStack("PDFView");
                    transaction.commit();
                }
            }
        });


        // The section's title attribute, which is an empty string when the attribute is absent.
        getActivity().getActionBar().setTitle(title);


        return view;
    }

}
