/*
 * Models one FAQ entry as nested beans: text fields for the title, question, answer, mail title
 * and link, plus a list of SubTitle groups that each hold Category and Document cards. Every class
 * has only private fields with getters and setters and the implicit no-argument constructor, which
 * is what Jackson's default bean mapping uses. The inner classes are static, so they can be
 * created without an outer instance.
 */
package jp.co.draralor.japantransit.Settings.FAQ;

import java.util.List;

/**
 * One dictionary element of a FAQ XML page (see FaqUtil.parseFaqXml). A plain bean, so the list
 * can travel through Jackson as the FAQ fragment's arguments.
 */
public class FAQXMLData {
    private String title;
    /**
     * Each SubTitle groups its own cards, so the cards of this entry are reached through this list
     * rather than held here directly.
     */
    private List<SubTitle> subTitles;
    private String question;
    private String answer;
    /**
     * The mail and link fields are independent strings. Nothing here ties linkCaption, linkMessage
     * and linkAddress together, so any of them may be null on its own.
     */
    private String mailTitle;
    private String linkCaption;
    private String linkMessage;
    private String linkAddress;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<SubTitle> getSubTitles() { return subTitles; }
    public void setSubTitles(List<SubTitle> subTitles) { this.subTitles = subTitles; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getMailTitle() { return mailTitle; }
    public void setMailTitle(String mailTitle) { this.mailTitle = mailTitle; }
    public String getLinkCaption() { return linkCaption; }
    public void setLinkCaption(String linkCaption) { this.linkCaption = linkCaption; }
    public String getLinkMessage() { return linkMessage; }
    public void setLinkMessage(String linkMessage) { this.linkMessage = linkMessage; }
    public String getLinkAddress() { return linkAddress; }
    public void setLinkAddress(String linkAddress) { this.linkAddress = linkAddress; }

    /** A subtitle heading with the category and document cards under it. */
    public static class SubTitle {
        private String subtitle;
        private List<Category> categories;
        /**
         * Both card lists sit on the same heading, so one subtitle can mix category and document
         * cards.
         */
        private List<Document> documents;

        public String getSubtitle() { return subtitle; }
        public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
        public List<Category> getCategories() { return categories; }
        public void setCategories(List<Category> categories) { this.categories = categories; }
        public List<Document> getDocuments() { return documents; }
        public void setDocuments(List<Document> documents) { this.documents = documents; }
    }

    /** A card that opens the index of another directory. */
    public static class Category {
        private String directory;
        private String category;

        public String getDirectory() { return directory; }
        public void setDirectory(String directory) { this.directory = directory; }
        public String getCategory() { return category; }
        public void setCategory(String category) { this.category = category; }
    }

    /** A card that opens one file of the current directory. */
    public static class Document {
        /**
         * Names a file in the current directory, unlike Category.directory, which points
         * elsewhere.
         */
        private String file;
        private String document;

        public String getFile() { return file; }
        public void setFile(String file) { this.file = file; }
        public String getDocument() { return document; }
        public void setDocument(String document) { this.document = document; }
    }
}
