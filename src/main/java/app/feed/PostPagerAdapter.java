package app.feed;

import app.pager.PageHost;

/**
 * The page host of a question's pages: its items, and how many of them are answers.
 */
public interface PostPagerAdapter extends PageHost {

    int getAnswerCount();
}
