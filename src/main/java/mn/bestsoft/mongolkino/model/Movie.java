package mn.bestsoft.mongolkino.model;

import java.io.Serializable;

/**
 * One movie. A list page fills image, link, title, translation and year (and imdb in
 * GetMoviesTask); GetMovieTask fills all fields, with link then the watch address.
 */
public class Movie implements Serializable {
    public String image;
    public String imdb;
    public String link;
    public String title;
    public String translation;
    public String year;
    public String desc;
    /**
     * Null when the movie has no trailer.
     */
    public String trailer;
}
