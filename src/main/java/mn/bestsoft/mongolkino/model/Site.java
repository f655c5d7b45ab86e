package mn.bestsoft.mongolkino.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One movie site with the movies loaded so far.
 */
public class Site implements Serializable {
    public String url;
    public String title;
    public String alias;
    public ArrayList<Movie> movies = new ArrayList<>();
    /**
     * The page that GetMoviesTask requests when the site is opened.
     */
    public int page;
}
