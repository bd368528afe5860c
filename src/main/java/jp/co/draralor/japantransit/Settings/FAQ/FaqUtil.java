/*
 * Downloads and parses FAQ XML on demand, and builds the address of the XML to fetch.
 * getXmlDatasFromUrl shows a spinner and runs the download on a one-thread executor. It then waits
 * on a latch until the worker finishes and returns what the worker stored in the shared static
 * field. parseFaqXml walks XmlPullParser events once: start tags open dictionary, subtitle,
 * category and document objects, non-blank text fills them by the latest tag name, and end tags
 * attach finished children to their parents. The result has one FAQXMLData per dictionary element.
 * getXmlUrl picks a path shape from which of its parameters are null.
 */
package jp.co.draralor.japantransit.Settings.FAQ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.draralor.japantransit.R;

import org.xmlpull.v1.XmlPullParser;

public class FaqUtil {
    /**
     * Shared across calls. Cleared at the start of each fetch, so a failed fetch gives null.
     */
    private static List<FAQXMLData> datas;

    /**
     * Blocks the calling thread until the download has finished or failed. It returns the parsed
     * list, or null when connecting, reading or parsing failed.
     */
    public static List<FAQXMLData> getXmlDatasFromUrl(final String url, Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getApplicationContext().getString(R.string.app_name));
        progressDialog.setMessage(activity.getApplicationContext().getString(R.string.loading___));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // One count, released in the worker's finally block, so await returns after success and
        // failure alike.
        CountDownLatch latch = new CountDownLatch(1);
        datas = null;
        // One worker thread; calling shutdown right after submit lets the queued task finish and
        // then lets the thread end.
        ExecutorService service = Executors.newFixedThreadPool(1);
        service.submit(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url1 = new URL(url);
                    conn = (HttpURLConnection) url1.openConnection();
                    // The connect and read timeouts are 5 seconds each. A timeout is caught below
                    // and leaves datas null.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // parseFaqXml returns null on malformed XML, so datas is null in that case
                    // too.
                    datas = (parseFaqXml(is));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        // Disconnect runs before the latch is released, so the connection is
                        // closed by the time the caller resumes.
                        conn.disconnect();
                    }
                    latch.countDown();
                }
            }
        });
        service.shutdown();
        try {
            // If interrupted while waiting, the exception is only printed and the method goes on
            // to return datas. That value may still be null because the worker may not have
            // finished.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        progressDialog.dismiss();
        return datas;
    }

    /**
     * Parses one XML stream into a list with one FAQXMLData per dictionary element, or returns
     * null on any exception so no partial list is returned. The stream is read but not closed
     * here.
     */
    public static List<FAQXMLData> parseFaqXml(InputStream response) {
        List<FAQXMLData> result = new ArrayList<>();
        FAQXMLData mXmlData;
        List<FAQXMLData.SubTitle> mSubTitles = null;
        FAQXMLData.SubTitle subTitle;
        List<FAQXMLData.Category> categories;
        List<FAQXMLData.Document> documents;
        FAQXMLData.Category category;
        FAQXMLData.Document document;
        // Name of the most recent start or end tag; text events are routed by it.
        String tagname;

        XmlPullParser xmlPullParser;

        // Generate XmlPullParser
        xmlPullParser = android.util.Xml.newPullParser();

        try {
            xmlPullParser.setInput(response, "utf-8");

            int eventType = xmlPullParser.getEventType();
            mXmlData = null;
            subTitle = null;
            categories = null;
            documents = null;
            tagname = "";
            category = null;
            document = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = xmlPullParser.getName();

                        switch (tagname) {
                            case "dictionary":
                                mXmlData = new FAQXMLData();
                                mSubTitles = new ArrayList<>();
                                subTitle = null;
                                break;
                            case "subtitle":
                                // Opening a subtitle closes the previous one of the same
                                // dictionary: its collected categories and documents are attached
                                // and it is added to the list. The dictionary case resets subTitle
                                // to null, so the first subtitle of each dictionary has nothing to
                                // close.
                                if (subTitle != null) {
                                    subTitle.setCategories(categories);
                                    subTitle.setDocuments(documents);
                                    mSubTitles.add(subTitle);
                                }
                                subTitle = new FAQXMLData.SubTitle();
                                categories = new ArrayList<>();
                                documents = new ArrayList<>();
                                break;
                            case "category":
                                category = new FAQXMLData.Category();
                                // Every attribute value is passed to setDirectory in order,
                                // whatever the attribute's name.
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    String attrName = xmlPullParser.getAttributeName(i);
                                    String attrDatum = xmlPullParser.getAttributeValue(null, attrName);
                                    category.setDirectory(attrDatum);

                                }

                                break;
                            case "document":
                                document = new FAQXMLData.Document();
                                // Same as category: every attribute value goes to setFile.
                                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                    String attrName = xmlPullParser.getAttributeName(i);
                                    String attrDatum = xmlPullParser.getAttributeValue(null, attrName);
                                    document.setFile(attrDatum);
                                }
                                break;
                            case "answer":
                                String mAnswer = "";
                                // Consumes events up to the answer's own end tag, joining text and
                                // turning each br start tag into a newline. For example,
                                // <answer>Line one<br/>Line two</answer> becomes "Line one", a
                                // newline, "Line two". The || short-circuits on non-end events, so
                                // equals is never called on the null name that text events return.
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
                                // Leaves tagname as "answer", so whitespace before the next tag
                                // lands in the empty answer case below. Relies on an enclosing
                                // dictionary having set mXmlData.
                                mXmlData.setAnswer(mAnswer);
                                break;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if (mXmlData != null) {
                            String strTmp = xmlPullParser.getText();
                            // Whitespace-only text, such as indentation between tags, is skipped
                            // so it cannot overwrite a field set by real text.
                            if (strTmp.trim().length() != 0) {
                                switch (tagname) {
                                    case "title":
                                        mXmlData.setTitle(strTmp);
                                        break;

                                    case "subtitle":
                                        subTitle.setSubtitle(strTmp);
                                        break;

                                    case "category":
                                        category.setCategory(strTmp);
                                        break;

                                    case "document":
                                        document.setDocument(strTmp);
                                        break;

                                    case "question":
                                        mXmlData.setQuestion(strTmp);
                                        break;
                                    case "link_caption":
                                        mXmlData.setLinkCaption(strTmp);
                                        break;
                                    case "link_message":
                                        mXmlData.setLinkMessage(strTmp);
                                        break;
                                    case "link_address":
                                        mXmlData.setLinkAddress(strTmp);
                                        break;
                                    case "answer":
                                        // transferred to the START_TAG case
                                        break;
                                    case "mailTitle":
                                        mXmlData.setMailTitle(strTmp);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tagname = xmlPullParser.getName();

                        switch (tagname) {
                            case "dictionary":
                                // Adds the last subtitle, which no later subtitle start tag
                                // closed. A dictionary without subtitles gets an empty list.
                                if (subTitle != null) {
                                    subTitle.setCategories(categories);
                                    subTitle.setDocuments(documents);
                                    mSubTitles.add(subTitle);
                                }

                                mXmlData.setSubTitles(mSubTitles);
                                result.add(mXmlData);
                                break;
                            case "category":
                                // Categories and documents join the current subtitle's lists at
                                // their end tags, after their text has been set.
                                categories.add(category);
                                break;
                            case "document":
                                documents.add(document);
                                break;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Builds the XML address from a base and up to two path parts. (base, null, null) gives
     * base/index.xml, (base, "a", null) gives base/a/index.xml, and (base, "a", "b") gives
     * base/a/b.xml. When urlPram is null but subUrlPram is set, no branch matches and the base is
     * returned unchanged.
     */
    public static String getXmlUrl(String url, String urlPram, String subUrlPram) {
        StringBuilder builder = new StringBuilder(url);
        if (urlPram == null && subUrlPram == null) {
            builder.append("/");
            builder.append("index.xml");
        } else if (urlPram != null && subUrlPram == null) {
            builder.append("/");
            builder.append(urlPram);
            builder.append("/");
            builder.append("index.xml");
        } else if (urlPram != null && subUrlPram != null) {
            builder.append("/");
            builder.append(urlPram);
            builder.append("/");
            builder.append(subUrlPram);
            builder.append(".xml");
        }
        return builder.toString();
    }
}
