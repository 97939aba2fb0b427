/*
 * Robolectric tests for the Rescue and Ref tabs, which drill from headings to sections, protocols
 * and PDF documents by placing fragments in the tab content area. The helpers read whichever
 * fragment is in android.R.id.tabcontent, tap rows through performItemClick and press back through
 * the activity's OnBackPressedDispatcher. They idle the main looper after each step so
 * transactions and title changes settle. Other tests check the XPath a section table builds, label
 * line breaks and links, a PDF fragment added while Home is current, and how the Ref tab indicator
 * resets referenceFragmentStack.
 */
package com.sydavik.pennmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferenceTest {
    private MainActivity activity;

    private void idle() {
        // Runs queued main-thread work, including pending fragment transactions, before anything
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openTab(String tag) {
        activity = MainActivityTest.startOn(tag);
    }

    private Fragment shown() {
        // After each push or back, the fragment in the tab content container is the one on screen.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    private ListView list() {
        return (ListView) shown().getView().findViewById(R.id.listView);
    }

    private String label(int position) {
        return HospitalsViewTest.text(HospitalsViewTest.row(list(), position), R.id.lblListItem);
    }

    private void tap(int position) {
        ListView list = list();
        // The list's click listener receives a freshly built row at the given position with id 0,
        // as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    private void back() {
        // Going through the dispatcher lets the activity's back handling pop the shown fragment as
        // a back key would.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private String title() {
        return activity.getActionBar().getTitle().toString();
    }

    @Test
    public void rescueHeadingOpensItsSections() {
        openTab("Rescue");
        assertEquals("Rescue", title());
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Water Rescue", label(0));

        tap(0);
        // A Rescue heading opens a SectionTable that lists its sections and carries the heading as
        // the title.
        assertTrue(shown() instanceof SectionTable);
        assertEquals("Water Rescue", title());
        assertEquals("Ice Rescue", label(0));
        assertEquals("Swift Water", label(1));

        // A heading that taxonomy.xml lacks keeps its own sections and protocols.
        back();
        // Going back first restores the heading list, so position 2 refers to a heading row again.
        tap(2);
        assertEquals("Confined Space", title());
        tap(0);
        assertTrue(shown() instanceof ProtocolTable);
        assertEquals("Retrieval Line", label(0));
    }

    @Test
    public void aHeadingWithAnApostropheGetsAWorkingXPath() throws Exception {
        openTab("Rescue");
        // Row 1's title contains an apostrophe. The SectionTable's xpath must still parse and
        // select that heading, although XPath 1.0 string literals have no escape for a quote.
        tap(1);
        Document taxonomy = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(activity.getAssets().open("data/taxonomy.xml"));
        Element heading = (Element) XPathFactory.newInstance().newXPath()
                .evaluate(((SectionTable) shown()).xpath, taxonomy, XPathConstants.NODE);
        assertEquals("Driver's Door Extrication", heading.getAttribute("title"));
    }

    @Test
    public void refHeadingOpensItsPdfAndBackReturns() {
        openTab("Ref");
        assertEquals("Reference", title());
        assertEquals(5, list().getAdapter().getCount());

        tap(1);
        // A Ref heading with a document opens PDFViewContainer; for Formulary the stored filename
        // is "formulary".
        assertTrue(shown() instanceof PDFViewContainer);
        assertEquals("Formulary", title());
        assertEquals("formulary", ((PDFViewContainer) shown()).filename);
        assertNotNull(shown().getView().findViewById(R.id.pdfview));

        back();
        // Back returns to ReferenceView and restores its title.
        assertTrue(shown() instanceof ReferenceView);
        assertEquals("Reference", title());
    }

    @Test
    public void sectionsOpenPdfsProtocolsOrNothing() {
        openTab("Ref");
        tap(0);
        assertEquals("Cardiac", title());
        assertEquals(3, list().getAdapter().getCount());

        tap(0);
        assertEquals("Adult Cardiac Arrest", title());
        // This fragment's view is itself the PDFView, unlike PDFViewContainer, which holds one
        // under R.id.pdfview.
        assertTrue(shown().getView() instanceof PDFView);
        back();

        tap(1);
        assertTrue(shown() instanceof ProtocolTable);
        assertEquals("Chest Pain", title());
        assertEquals("Bradycardia", label(1));
        tap(1);
        assertTrue(shown() instanceof PDFViewContainer);
        assertEquals("Bradycardia", title());
        back();
        assertTrue(shown() instanceof ProtocolTable);
        back();

        Fragment sections = shown();
        assertTrue(sections instanceof SectionTable);
        // Row 2 opens nothing, so the same SectionTable instance stays shown.
        tap(2);
        assertSame(sections, shown());
    }

    @Test
    public void labelsBreakAtBarsAndLinkPhonesAndWebAddresses() {
        openTab("Ref");
        tap(2);
        TextView office = (TextView) HospitalsViewTest.row(list(), 0).findViewById(R.id.lblListItem);
        assertEquals("Regional EMS Office\nwww.example.org/ems", office.getText().toString());
        assertEquals("http://www.example.org/ems", ((Spanned) office.getText()).getSpans(0, 100, URLSpan.class)[0].getURL());
        TextView poison = (TextView) HospitalsViewTest.row(list(), 1).findViewById(R.id.lblListItem);
        assertEquals("tel://215-555-0199", ((Spanned) poison.getText()).getSpans(0, 100, URLSpan.class)[0].getURL());
    }

    @Test
    public void aPdfCreatedOnTheHomeTabShowsTheEmptyViewAndLeavesTheRefPdf() {
        openTab("Ref");
        tap(1);
        Fragment refPdf = shown();
        activity.tabHost.setCurrentTabByTag("Home");
        idle();
        // The PDF is added while Home is current. It must show no pdfview, keep the Home title and
        // leave the Ref PDF's view attached to its parent.
        PDFViewContainer pdf = new PDFViewContainer();
        Bundle arguments = new Bundle();
        arguments.putString(PDFViewContainer.ARG_DOCUMENT, "formulary");
        arguments.putString(PDFViewContainer.ARG_TITLE, "Formulary");
        pdf.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.tabcontent, pdf).commitNow();

        assertNull(pdf.getView().findViewById(R.id.pdfview));
        assertEquals("Home", title());
        assertNotNull(refPdf.getView().getParent());
    }

    @Test
    public void refIndicatorSwitchesToRefAndResetsTheStack() {
        openTab("Home");
        // Child 4 is the fifth indicator, Ref; clicking it while Ref is already current keeps Ref.
        View refIndicator = activity.tabHost.getTabWidget().getChildAt(4);
        refIndicator.performClick();
        idle();
        assertEquals("Ref", activity.tabHost.getCurrentTabTag());
        refIndicator.performClick();
        assertEquals("Ref", activity.tabHost.getCurrentTabTag());

        // Index 1 is the Hospitals tab, so the pushes below happen away from Ref.
        activity.tabHost.setCurrentTab(1);
        idle();
        Fragment first = new MainActivity.PlaceholderFragment();
        // Two pushFragment calls leave one entry on referenceFragmentStack. performTransaction
        // then adds a second entry and registers the fragment under its tag.
        activity.pushFragment(first);
        activity.pushFragment(new MainActivity.PlaceholderFragment());
        assertEquals(1, activity.referenceFragmentStack.size());
        Fragment second = new MainActivity.PlaceholderFragment();
        activity.performTransaction(second, "second");
        assertEquals(2, activity.referenceFragmentStack.size());
        assertSame(second, activity.getSupportFragmentManager().findFragmentByTag("second"));
        assertTrue(second.getView() instanceof FrameLayout);

        // Two clicks on the Ref indicator bring the stack back to a single ReferenceView, with Ref
        // current.
        refIndicator.performClick();
        idle();
        refIndicator.performClick();
        idle();
        assertEquals(1, activity.referenceFragmentStack.size());
        assertTrue(activity.referenceFragmentStack.peek() instanceof ReferenceView);
        assertEquals("Ref", activity.tabHost.getCurrentTabTag());
    }
}
