/*
 * Downloads an FAQ XML document on a loader background thread and turns each dictionary element
 * into an FAQXMLData holding a title, question, answer, mail title and subtitles, each subtitle
 * with its own categories and documents. Parsing makes one pass over XmlPullParser events. Start
 * tags create the current objects, non-blank text fills them according to the latest tag name, and
 * end tags attach finished children to their parents. The loader caches the last delivered list,
 * hands it back on restart, and reloads only when content has changed or nothing is cached.
 */
package jp.co.draralor.japantransit.Settings.FAQ;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AsyncFAQXML extends AsyncTaskLoader<ArrayList<FAQXMLData>> {

    /**
     * Last list passed to deliverResult, kept so onStartLoading can redeliver it without a new
     * download. The local of the same name in loadInBackground shadows it, so only deliverResult
     * writes this field.
     */
    private ArrayList<FAQXMLData> result;
    private String url;

    public AsyncFAQXML(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public ArrayList<FAQXMLData> loadInBackground() {

        URLConnection con;
        XmlPullParser xmlPullParser;
        FAQXMLData mXmlData;
        ArrayList<FAQXMLData.SubTitle> mSubTitles;
        FAQXMLData.SubTitle subTitle;
        ArrayList<FAQXMLData.Category> categories;
        ArrayList<FAQXMLData.Document> documents;
        FAQXMLData.Category category;
        FAQXMLData.Document document;

        // Built fresh for each load and returned only if the whole document parses; any exception
        // returns null instead, so a partial list is never delivered.
        ArrayList<FAQXMLData> result = new ArrayList<>();
        InputStream in = null;

        try {
            URL url = new URL(this.url);

            con = url.openConnection();

            // Connecting and reading may each wait up to 20 seconds; a timeout throws and ends the
            // load with null.
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.connect();

            // Generate XmlPullParser
            xmlPullParser = Xml.newPullParser();
            in = con.getInputStream();
            xmlPullParser.setInput(in, "utf-8");

            int eventType = xmlPullParser.getEventType();
            // Holds the name of the most recent start or end tag; text events are routed by it.
            String tagname;
            mXmlData = null;
            mSubTitles = new ArrayList<>();
            subTitle = null;
            categories = null;
            documents = null;
            tagname = "";
            category = null;
            document = null;
            // set once the first subtitle has been opened
            boolean flag = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = xmlPullParser.getName();

                        if (tagname.equals("dictionary")) {
                            mXmlData = new FAQXMLData();
                            mSubTitles = new ArrayList<>();
                            subTitle = null;
                            flag = false;
                        }
                        else if (tagname.equals("subtitle")) {
                            // The first subtitle of a dictionary has nothing before it to store.
                            // Each later one first attaches the collected categories and documents
                            // to the previous subtitle and adds that subtitle to the list. The
                            // last subtitle is added at the dictionary end tag.
                            if (!flag) {
                                flag = true;
                            } else {
                                subTitle.setCategories(categories);
                                subTitle.setDocuments(documents);
                                mSubTitles.add(subTitle);
                            }
                            subTitle = new FAQXMLData.SubTitle();
                            categories = new ArrayList<>();
                            documents = new ArrayList<>();
                        }
                        else if (tagname.equals("category")) {
                            category = new FAQXMLData.Category();
                            // Every attribute value is passed to setDirectory in order, whatever
                            // the attribute's name.
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                String attrName = xmlPullParser.getAttributeName(i);
                                String attrDatum = xmlPullParser.getAttributeValue(null, attrName);
                                category.setDirectory(attrDatum);
                            }
                        }
                        else if (tagname.equals("document")) {
                            // Same pattern as category: every attribute value goes to setFile.
                            document = new FAQXMLData.Document();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                String attrName = xmlPullParser.getAttributeName(i);
                                String attrDatum = xmlPullParser.getAttributeValue(null, attrName);
                                document.setFile(attrDatum);
                            }
                        }
                        else if (tagname.equals("answer")) {
                            String mAnswer = "";
                            // Reads ahead to the answer's own end tag, so the outer loop never
                            // sees the answer's inner events. The || short-circuits on non-end
                            // events, so equals is never called on the null name that text events
                            // return. Example: <answer>Buy here<br/>or online</answer> gives "Buy
                            // here", a newline, then "or online".
                            while (eventType != XmlPullParser.END_TAG || !tagname.equals("answer")) {
                                eventType = xmlPullParser.next();
                                tagname = xmlPullParser.getName();

                                if (eventType == XmlPullParser.TEXT) {
                                    mAnswer += xmlPullParser.getText();
                                }

                                if (eventType == XmlPullParser.START_TAG && tagname.equals("br")) {
                                    mAnswer += "\n";
                                }
                            }
                            // Leaves tagname as "answer", so whitespace text before the next tag
                            // falls into the empty answer case below. Relies on an enclosing
                            // dictionary having set mXmlData.
                            mXmlData.setAnswer(mAnswer);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if (mXmlData != null) {
                            String strTmp = xmlPullParser.getText();
                            // Only text inside a dictionary counts. Whitespace-only text such as
                            // indentation is dropped, so it cannot overwrite a field.
                            if (strTmp.trim().length() != 0) {
                                if (tagname.equals("title")) {
                                    mXmlData.setTitle(strTmp);

                                } else if (tagname.equals("subtitle")) {
                                    subTitle.setSubtitle(strTmp);

                                } else if (tagname.equals("category")) {
                                    category.setCategory(strTmp);

                                } else if (tagname.equals("document")) {
                                    document.setDocument(strTmp);

                                } else if (tagname.equals("question")) {
                                    mXmlData.setQuestion(strTmp);
                                } else if (tagname.equals("answer")) {
                                    // transferred to the START_TAG case
                                } else if (tagname.equals("mailTitle")) {
                                    mXmlData.setMailTitle(strTmp);
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tagname = xmlPullParser.getName();

                        // Adds the last subtitle, which no later subtitle start tag closed, then
                        // stores the entry. A dictionary with no subtitles gets an empty list.
                        if (tagname.equals("dictionary")) {
                            if (subTitle != null) {
                                subTitle.setCategories(categories);
                                subTitle.setDocuments(documents);
                                mSubTitles.add(subTitle);
                            }
                            mXmlData.setSubTitles(mSubTitles);
                            result.add(mXmlData);

                        } else if (tagname.equals("category")) {
                            // Categories and documents join the current subtitle's lists only at
                            // their end tags, after their text has been read.
                            categories.add(category);

                        } else if (tagname.equals("document")) {
                            documents.add(document);

                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            // Runs on success and on failure; a close error is only printed and does not change
            // what is returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    public void deliverResult(ArrayList<FAQXMLData> data) {

        // After a reset, incoming data is neither cached nor forwarded.
        if (isReset()) {
            if (this.result != null) {
                result = null;
            }
            return;
        }

        // Cached even while stopped, so the next onStartLoading can redeliver it.
        result = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {

        // A cached list is delivered at once. A new load is forced only if takeContentChanged
        // reports a change or nothing is cached, e.g. on the first start or after a failed load
        // delivered null.
        if (result != null) {
            deliverResult(result);
        }

        // Get the latest data.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Reset cancels any running load by reusing the stop logic.
        onStopLoading();
    }
}
