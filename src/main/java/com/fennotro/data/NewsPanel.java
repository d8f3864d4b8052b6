package com.fennotro.data;

import java.io.Serializable;

/**
 * One ticker item from USER_DATA_URL notifications (alert_type "1"): its html_code text. It is
 * Serializable because the list travels to NewsList as an Intent extra.
 */
public class NewsPanel implements Serializable {

    private String news = "";

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
