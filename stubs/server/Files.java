// Stand-in for the app's server: makes the files it serves (PNG covers, PDFs, EPUBs, HTML pages) and keeps them once made.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Files {

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private final Map<String, byte[]> made = new HashMap<String, byte[]>();

    synchronized byte[] get(String key, Supplier<byte[]> maker) {
        byte[] b = made.get(key);
        if (b == null) {
            b = maker.get();
            made.put(key, b);
        }
        return b;
    }

    /** A cover: a coloured book face with a spine, a label and a few bars, its colour taken from the key. */
    static byte[] png(String key, int w, int h) {
        int seed = key.hashCode() & 0x7fffffff;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((seed % 360) / 360f, 0.5f, 0.75f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillRect(0, 0, w / 8, h);
        g.setColor(new Color(250, 250, 245));
        g.fillRect(w / 4, h / 5, w * 5 / 8, h / 4);
        g.setColor(c.darker().darker());
        for (int i = 0; i < 3; i++) {
            g.fillRect(w / 4 + 6, h / 5 + 8 + i * 10, w * 5 / 8 - 12 - ((seed >> i) % 3) * 10, 4);
        }
        g.fillRect(w / 4, h * 3 / 4, w / 2, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A three-page PDF (title page, text, notes) in Helvetica; text outside ASCII is shown as '?'. */
    static byte[] pdf(String title, String byline, String text, String notes) {
        List<List<String[]>> pages = new ArrayList<List<String[]>>();
        List<String[]> p1 = new ArrayList<String[]>();
        addLines(p1, "20", title, 45);
        p1.add(new String[]{"12", ""});
        addLines(p1, "12", byline, 80);
        pages.add(p1);
        List<String[]> p2 = new ArrayList<String[]>();
        p2.add(new String[]{"14", "Abstract"});
        addLines(p2, "11", text, 85);
        pages.add(p2);
        List<String[]> p3 = new ArrayList<String[]>();
        p3.add(new String[]{"14", "Notes"});
        addLines(p3, "11", notes, 85);
        p3.add(new String[]{"11", ""});
        p3.add(new String[]{"11", "End of document."});
        pages.add(p3);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        int n = pages.size();
        write(out, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        obj(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        obj(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        obj(out, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < n; i++) {
            obj(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            StringBuilder s = new StringBuilder("BT 60 780 Td\n");
            for (String[] line : pages.get(i)) {
                int size = Integer.parseInt(line[0]);
                s.append("/F1 ").append(size).append(" Tf ").append(size + 6).append(" TL (").append(esc(line[1])).append(") Tj T*\n");
            }
            s.append("ET\nBT /F1 9 Tf 60 40 Td (Page ").append(i + 1).append(" of ").append(n).append(") Tj ET\n");
            byte[] stream = s.toString().getBytes(StandardCharsets.ISO_8859_1);
            obj(out, offsets, "<< /Length " + stream.length + " >>\nstream\n" + s + "endstream");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) {
            x.append(String.format("%010d 00000 n \n", off));
        }
        x.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void obj(ByteArrayOutputStream out, List<Integer> offsets, String body) {
        offsets.add(out.size());
        write(out, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    private static void addLines(List<String[]> lines, String size, String text, int width) {
        String line = "";
        for (String word : ascii(text).split(" ")) {
            if (!line.isEmpty() && line.length() + word.length() + 1 > width) {
                lines.add(new String[]{size, line});
                line = "";
            }
            line = line.isEmpty() ? word : line + " " + word;
        }
        lines.add(new String[]{size, line});
    }

    private static String ascii(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            b.append(c >= 32 && c < 127 ? c : (Character.isWhitespace(c) ? ' ' : '?'));
        }
        return b.toString();
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** An EPUB 2 book: mimetype (stored, first), container.xml, an OPF with a spine, an NCX and one XHTML file per chapter. */
    static byte[] epub(String id, String title, String author, String lang, List<String[]> chapters) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry e = new ZipEntry("mimetype");
            e.setMethod(ZipEntry.STORED);
            e.setSize(mime.length);
            e.setCompressedSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(mime);
            zip.closeEntry();
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
            String uid = "urn:xtmedic:book:" + id;
            StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            for (int i = 1; i <= chapters.size(); i++) {
                String[] ch = chapters.get(i - 1);
                manifest.append("<item id=\"c").append(i).append("\" href=\"chapter").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>").append(xml(ch[0]))
                        .append("</text></navLabel><content src=\"chapter").append(i).append(".xhtml\"/></navPoint>");
                entry(zip, "OEBPS/chapter" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + xml(ch[0]) + "</title></head><body><h1>"
                        + xml(ch[0]) + "</h1><p>" + xml(ch[1]).replace("\n", "</p><p>") + "</p></body></html>\n");
            }
            entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + xml(title) + "</dc:title><dc:creator>" + xml(author)
                    + "</dc:creator><dc:language>" + lang + "</dc:language><dc:identifier id=\"bookid\">" + uid + "</dc:identifier></metadata>"
                    + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>\n");
            entry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"" + uid
                    + "\"/></head><docTitle><text>" + xml(title) + "</text></docTitle><navMap>" + nav + "</navMap></ncx>\n");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static String xml(String s) {
        return (s == null ? "" : s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small HTML page: a heading, paragraphs, and optional links given as {text, href}. */
    static byte[] html(String title, List<String> paragraphs, List<String[]> links) {
        StringBuilder s = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(xml(title))
                .append("</title></head><body><h1>").append(xml(title)).append("</h1>\n");
        for (String p : paragraphs) {
            s.append("<p>").append(xml(p)).append("</p>\n");
        }
        for (String[] l : links) {
            s.append("<p><a href=\"").append(xml(l[1])).append("\">").append(xml(l[0])).append("</a></p>\n");
        }
        return s.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }
}
