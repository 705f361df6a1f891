// Stand-in for the app's server: the seed catalogue (seed.json) and the searches, sorts and pages over it.
package server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Catalog {

    static class Named { int id; int subject; String zh; String en; }
    static class Book {
        String id, title, en, author, publisher, pid, year, isbn, lan, desc;
        int cls, views, count; double rate; boolean isnew, ishot, epub, pdf; List<String> tags;
        String asciiTitle() { return en != null ? en : title; }
    }
    static class Year { String id, year; List<String> books; }
    static class Award { String id, name, orga, desc; List<Year> years; }
    static class Institute { String id, name, detail; }
    static class PubMed { String pmid, title, author, journal, year, vol, issue, pages, doi, abs; boolean oa, pdf, link; int isi, gs; }
    static class WenXian { String id, title, title_en, author, qk_ch, qk_en, years, qi, source_type, from_id, keywords, abs; boolean pdf, link; }
    static class Article {
        String id, title, author, keywords_plus, DOI, pubdate, volume, issue, pages, school, Abstract;
        int tcite; boolean hot, hq, pdf;
    }
    static class Guide { String id, title, issn, values, qk_from_type; List<Article> articles; }

    List<Named> subjects, topics, directions;
    List<String> hospitals;
    List<Book> books;
    List<Institute> institutes;
    List<Award> awards;
    List<PubMed> pubmed;
    List<WenXian> wenxian;
    List<Guide> guides;
    transient Map<String, Integer> reads = new HashMap<String, Integer>();

    static Catalog load() {
        InputStream in = Catalog.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IllegalStateException("/server/seed.json is not on the classpath (add stubs/ as a resource root)");
        }
        Catalog c = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalog.class);
        c.reads = new HashMap<String, Integer>();
        return c;
    }

    static <T> T byId(List<T> list, String id, java.util.function.Function<T, String> key) {
        for (T t : list) {
            if (key.apply(t).equals(id)) return t;
        }
        return null;
    }

    Book book(String id) { return byId(books, String.valueOf(id), b -> b.id); }
    Award award(String id) { return byId(awards, String.valueOf(id), a -> a.id); }
    Institute institute(String id) { return byId(institutes, String.valueOf(id), i -> i.id); }
    Named subject(String id) { return byId(subjects, String.valueOf(id), n -> String.valueOf(n.id)); }
    Named topic(String id) { return byId(topics, String.valueOf(id), n -> String.valueOf(n.id)); }
    Named direction(String id) { return byId(directions, String.valueOf(id), n -> String.valueOf(n.id)); }
    PubMed pubmed(String pmid) { return byId(pubmed, String.valueOf(pmid), r -> r.pmid); }
    PubMed pubmedByDoi(String doi) { return byId(pubmed, String.valueOf(doi), r -> r.doi); }
    WenXian wenxian(String id) { return byId(wenxian, String.valueOf(id), r -> r.id); }
    Guide guide(String id) { return byId(guides, String.valueOf(id), g -> g.id); }

    Year year(String id) {
        for (Award a : awards) {
            for (Year y : a.years) {
                if (y.id.equals(id)) return y;
            }
        }
        return null;
    }

    Article article(String idOrDoi) {
        for (Guide g : guides) {
            for (Article a : g.articles) {
                if (a.id.equals(idOrDoi) || a.DOI.equals(idOrDoi)) return a;
            }
        }
        return null;
    }

    Guide guideOf(Article a) {
        for (Guide g : guides) {
            if (g.articles.contains(a)) return g;
        }
        return null;
    }

    int views(Book b) {
        Integer n = reads.get(b.id);
        return b.views + (n == null ? 0 : n);
    }

    List<Book> booksOf(Year y) {
        List<Book> list = new ArrayList<Book>();
        for (String id : y.books) {
            Book b = book(id);
            if (b != null) list.add(b);
        }
        return list;
    }

    int bookCount(Award a) {
        List<String> ids = new ArrayList<String>();
        for (Year y : a.years) {
            for (String id : y.books) {
                if (!ids.contains(id)) ids.add(id);
            }
        }
        return ids.size();
    }

    boolean tagged(Book b, Named topic) {
        for (String t : b.tags) {
            if (t.equalsIgnoreCase(topic.zh) || t.equalsIgnoreCase(topic.en)) return true;
        }
        return false;
    }

    int popularity(Named topic) {
        int n = 0;
        for (Book b : books) {
            if (tagged(b, topic)) n += views(b);
        }
        return n;
    }

    /** Relevance of a record for a keyword: 3 per term in the title, 2 in the tags, 1 in the body; 1 for no keyword. */
    static int score(String keyword, String title, String tags, String body) {
        if (keyword == null || keyword.trim().isEmpty()) return 1;
        int s = 0;
        for (String term : keyword.toLowerCase(Locale.ROOT).split("[\\s+]+")) {
            if (term.isEmpty()) continue;
            if (low(title).contains(term)) s += 3;
            if (low(tags).contains(term)) s += 2;
            if (low(body).contains(term)) s += 1;
        }
        return s;
    }

    static String low(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (size <= 0 || from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Sorts records by a key, highest first, keeping the given order for ties. */
    static <T> List<T> sortDesc(List<T> list, Comparator<T> asc) {
        List<T> copy = new ArrayList<T>(list);
        Collections.sort(copy, asc.reversed());
        return copy;
    }
}
