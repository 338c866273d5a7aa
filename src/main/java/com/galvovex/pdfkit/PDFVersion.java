package com.galvovex.pdfkit;

public class PDFVersion {
}
