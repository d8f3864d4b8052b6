package com.fennotro.data;

/**
 * One line of the home screen's news ticker.
 */
public class NewsPanel implements java.io.Serializable {
    private String news;

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
