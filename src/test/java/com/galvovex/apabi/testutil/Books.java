package com.galvovex.apabi.testutil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Writes small books of each format for the tests. */
public final class Books {
    private Books() {
    }

    public static File txt(File dir, String name, String text, String charset) throws IOException {
        File f = new File(dir, name);
        dir.mkdirs();
        Files.write(f.toPath(), text.getBytes(Charset.forName(charset)));
        return f;
    }

    public static File epub(File dir, String name, String title, String author, String publisher) throws IOException {
        return epub(dir, name, title, author, publisher, false);
    }

    /** With a cover image; with drm, META-INF/encryption.xml names the chapters as encrypted. */
    public static File epub(File dir, String name, String title, String author, String publisher, boolean drm) throws IOException {
        File f = new File(dir, name);
        dir.mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            put(z, "mimetype", "application/epub+zip");
            if (drm) {
                put(z, "META-INF/encryption.xml", "<encryption><EncryptedData><CipherReference URI=\"OEBPS/c1.xhtml\"/></EncryptedData></encryption>");
            }
            put(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(z, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author
                    + "</dc:creator><dc:publisher>" + publisher + "</dc:publisher><dc:identifier id=\"id\">" + name + "</dc:identifier><meta name=\"cover\" content=\"img\"/></metadata>"
                    + "<manifest><item id=\"img\" href=\"cover.png\" media-type=\"image/png\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c3\" href=\"c3.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
            StringBuilder nav = new StringBuilder();
            for (int c = 1; c <= 3; c++) {
                nav.append("<navPoint id=\"n").append(c).append("\" playOrder=\"").append(c).append("\"><navLabel><text>Chapter ").append(c)
                        .append("</text></navLabel><content src=\"c").append(c).append(".xhtml\"/></navPoint>");
                StringBuilder body = new StringBuilder();
                for (int p = 1; p <= 40; p++) {
                    body.append("<p>Paragraph ").append(p).append(" of chapter ").append(c).append(" in ").append(title)
                            .append(", long enough to wrap over more than one line of the page.</p>");
                }
                put(z, "OEBPS/c" + c + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c" + c + "</title></head><body><h1>Chapter "
                        + c + "</h1>" + body + "</body></html>");
            }
            z.putNextEntry(new ZipEntry("OEBPS/cover.png"));
            BufferedImage cover = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = cover.createGraphics();
            g.setColor(new Color(0x3366CC));
            g.fillRect(0, 0, 60, 80);
            ImageIO.write(cover, "png", z);
            put(z, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                    + nav + "</navMap></ncx>");
        }
        return f;
    }

    public static File pdf(File dir, String name, String title, String author, int pages) throws IOException {
        File f = new File(dir, name);
        dir.mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.getDocumentInformation().setTitle(title);
            doc.getDocumentInformation().setAuthor(author);
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
                    s.beginText();
                    s.setFont(PDType1Font.HELVETICA, 14);
                    s.newLineAtOffset(72, 700);
                    s.showText(title + " page " + i);
                    s.endText();
                }
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 0; i < pages; i++) {
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Part " + (i + 1));
                item.setDestination(doc.getPage(i));
                outline.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(f);
        }
        return f;
    }

    /** A stand-in CEBX file: header lines, then pages split by form feeds, '#' lines are outline entries. */
    public static File cebx(File dir, String name, String title, String security) throws IOException {
        return txt(dir, name, "CEBX\ntitle: " + title + "\nauthor: Writer\npublisher: Press\nsecurity: " + security
                + "\n\n# Part 1\nThe first page of " + title + " has some text to select.\n\f# Part 2\n## Section 2.1\n"
                + "The second page holds more text.\n\f# Part 3\nThe last page ends here.\n", "UTF-8");
    }

    private static void put(ZipOutputStream z, String name, String text) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes("UTF-8"));
        z.closeEntry();
    }
}
