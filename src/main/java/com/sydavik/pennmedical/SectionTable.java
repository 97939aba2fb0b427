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

public class SectionTable extends Fragment {
	public static final String ARG_XPATH = "xpath";
	public Element parentElement;
	private ListView listView;

	private AbstractTwoColumnListAdapter twoColumnListAdapter;
	public static final String LABEL = "label";
	public static final String DESCRIPTION = "description";

	public String xpath;
	public ViewGroup viewCont;
	private View view;

	private NodeList documents;
	
	public ArrayList<HashMap> listData = new ArrayList<HashMap>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// An element handed in by the fragment that created this one is kept, so only a fragment
		// without one looks its xpath up.
		xpath = getArguments().getString(ARG_XPATH);
		if (parentElement == null && getArguments().containsKey(ARG_XPATH)) {
			
			try {
				// Load database
				InputStream xmlInputStream =
					getActivity().getAssets().open("data/taxonomy.xml");
				
				DocumentBuilderFactory builderFactory = 
					      DocumentBuilderFactory.newInstance();
				
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				
				Document document = builder.parse(xmlInputStream);
				xmlInputStream.close();
				
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
					
				// NODE returns only the first match, or null when nothing matches.
				parentElement = (Element)xpath.evaluate(this.xpath, document, XPathConstants.NODE);
			} catch (IOException e) {
				Log.e("SectionTable", "IOException " + e);
			} catch (ParserConfigurationException e) {
				Log.e("SectionTable", "ParserConfigurationException " + e);
			} catch (SAXException e) {
				Log.e("SectionTable", "SAXException " + e);
			} catch (XPathException e) {
				Log.e("SectionTable", "XPathException " + e);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Detach the view from its previous parent before inflating anew
		if (view != null) {
			// The view from an earlier call may still be attached to an earlier container. It must
			// be removed from that parent before a new view replaces it in the field.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		try {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			view =  inflater.inflate(
								R.layout.reference_tab_wrapper,
								container,
								false);
		} catch (InflateException e) {
			Log.e("SectionTable", "InflateException:" + e.getMessage());
		}

		viewCont = container;
	
		// parentElement may already be set directly by the fragment that created this one, which
		// skips reparsing the asset.
		if (parentElement == null) {
			try {
				// Load database
				InputStream xmlInputStream =
					getActivity().getAssets().open("data/taxonomy.xml");
				
				DocumentBuilderFactory builderFactory = 
					      DocumentBuilderFactory.newInstance();
				
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				
				Document document = builder.parse(xmlInputStream);
				xmlInputStream.close();
				
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
					
				parentElement = (Element)xpath.evaluate(this.xpath, document, XPathConstants.NODE);
			} catch (IOException e) {
				Log.e("SectionTable", "IOException " + e);
			} catch (ParserConfigurationException e) {
				Log.e("SectionTable", "ParserConfigurationException " + e);
			} catch (SAXException e) {
				Log.e("SectionTable", "SAXException " + e);
			} catch (XPathException e) {
				Log.e("SectionTable", "XPathException " + e);
			}
		}
		
		// This matches section elements at any depth below parentElement, not only direct
		// children.
		documents = parentElement.getElementsByTagName("section");
		
		// onCreateView runs again when this fragment returns from the back stack. Without
		// clearing, the rows would be appended a second time.
		listData.clear();
		// Rows are added in the same order as documents, so a list position indexes both.
		for(int i = 0; i < documents.getLength(); i++) {
			String title    = ((Element)documents.item(i)).getAttribute("title");
			
			HashMap<String, String> hm = new HashMap<String,String>();
			hm.put(SectionTable.LABEL, title);
			// Sections have no description, so the second column is blank.
			hm.put(SectionTable.DESCRIPTION, "");
			listData.add(hm);
		}
		
		listView = view.findViewById(R.id.listView);
		
		twoColumnListAdapter = new AbstractTwoColumnListAdapter(
				getActivity(), listData);
		
		listView.setAdapter(twoColumnListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
				   Element element = (Element)documents.item(position);
				   
				   /*
				    * Possible things to do for various sections
				    */
				   String deadend = element.getAttribute("deadend");
				   String pdf = element.getAttribute("pdf");
				   
				   // getAttribute returns "" for an absent attribute. A pdf attribute wins over
				   // deadend, and a section with deadend set and no pdf ignores the click.
				   if (pdf != null && pdf.length() > 0) {
					   PDFViewContainer newFragment = new PDFViewContainer();
					   newFragment.parentElement = element;
	
					   Bundle args = new Bundle();
					   args.putString("document", element.getAttribute("pdf"));
					   args.putString("title", element.getAttribute("title"));
					   
					   newFragment.setArguments(args);
	
					   // Replace whatever is in the fragment_container view with this fragment,
					   // and add the transaction to the back stack
					   FragmentTransaction transaction = 
							   SectionTable.this.getFragmentManager().beginTransaction();
					   transaction.replace(viewCont.getId(), newFragment, "PDFView");
					   transaction.addToBackStack("PDFView");
	
					   // Commit the transaction
					   transaction.commit();
				   } else if (deadend == null || deadend.length() == 0) {
					   	ProtocolTable newFragment = new ProtocolTable();
					   	newFragment.parentElement = element;
					   
					    Bundle args = new Bundle();
					    // The child path selects this section by title, so the new fragment can
					    // resolve its element from the xpath argument alone.
					    args.putString(
					    		"xpath",
					    		SectionTable.this.xpath +
					    		"/section[@title=" +
					    		xpathLiteral(element.getAttribute("title")) +
					    		"]");
					    newFragment.setArguments(args);
				   	
						// Replace whatever is in the fragment_container view with this fragment,
						// and add the transaction to the back stack
						FragmentTransaction transaction = 
								SectionTable.this.getFragmentManager().beginTransaction();
						transaction.replace(viewCont.getId(), newFragment, "ProtocolTable");
						transaction.addToBackStack("ProtocolTable");
						
						
						// Commit the transaction
						transaction.commit();
					}
				}
		});

		/*
		 * Set the title to the title of the parent element
		 */
		String tmpTitle = parentElement.getAttribute("title");
		getActivity().getActionBar().setTitle(tmpTitle);

        return view;
	}

	/*
	 * Quote a value as an XPath string literal, handling embedded quotes.
	 */
	static String xpathLiteral(String value) {
		if (value.indexOf('\'') < 0)
			return "'" + value + "'";
		if (value.indexOf('"') < 0)
			return "\"" + value + "\"";
		// With both quote kinds present, each ' becomes a separate "'" piece. For example, a'b"c
		// becomes concat('a',"'",'b"c').
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
	}
}
