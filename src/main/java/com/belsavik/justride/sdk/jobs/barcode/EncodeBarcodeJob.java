/*
 * Renders a barcode string as an Android bitmap using ZXing. The public encodeBarcode picks the
 * writer and format, and the private overload encodes the payload into a BitMatrix.
 * convertBitMatrix then paints that matrix pixel by pixel and scales it toward the requested
 * width. A WriterException from the encoder becomes a TicketValidationError result instead of
 * being thrown.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.BarcodeFormat;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class EncodeBarcodeJob {

    public JobResult<Bitmap> encodeBarcode(final String barcodeString, final BarcodeFormat barcodeFormat, final int width) {
        final Writer writer;
        final com.google.zxing.BarcodeFormat format;
        // Only QR selects the QR writer; every other BarcodeFormat value falls through to Aztec.
        switch (barcodeFormat) {
            case QR:
                writer = new QRCodeWriter();
                format = com.google.zxing.BarcodeFormat.QR_CODE;
                break;
            default:
                writer = new AztecWriter();
                format = com.google.zxing.BarcodeFormat.AZTEC;

        }

        return encodeBarcode(writer, barcodeString, format, width);
    }


    private JobResult<Bitmap> encodeBarcode(
            @Nonnull final Writer writer,
            @Nonnull final String barcodePayload,
            @Nonnull final com.google.zxing.BarcodeFormat barcodeFormat,
            final int width) {
        try {
            final Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "ISO_8859_1");

            // Sets the white space border around the barcode to 0.
            hints.put(EncodeHintType.MARGIN, 0);

            // Encode the payload in the supplied format.
            final BitMatrix bitMatrix = writer.encode(barcodePayload, barcodeFormat, 0, 0, hints);
            // The matrix was requested with a width and height of 0, so it stays at the writer's
            // own module size and is sized only in convertBitMatrix.
            final Bitmap bitmap = convertBitMatrix(bitMatrix, width);

            return new JobResult<>(bitmap, null);
        } catch (WriterException e) {
            return notifyUnexpectedError("Exception thrown while encoding barcode: " + e.getMessage());
        }
    }

    private JobResult<Bitmap> notifyUnexpectedError(final String message) {
        final TicketValidationError error =
                new TicketValidationError(TicketValidationError.CODE_UNEXPECTED_ERROR, message);
        return new JobResult<>(null, error);
    }

    // Converts a BitMatrix returned from ZXing into an bitmap used by Android Image views to
    // display the barcode.
    private Bitmap convertBitMatrix(final BitMatrix matrix, final int width) {
        final int matrixWidth = matrix.getWidth();
        final int matrixHeight = matrix.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight,
                Bitmap.Config.RGB_565);

        // i walks columns (x) and j walks rows (y), which matches the argument order of both
        // BitMatrix.get and Bitmap.setPixel.
        for (int i = 0; i < matrixWidth; i++) {
            for (int j = 0; j < matrixHeight; j++) {
                bitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
            }
        }

        // Each axis is scaled by the whole-number factor width divided by its size, so modules
        // stay equal-sized. A 25-module matrix at width 300 scales by 12 to 300 pixels, while a
        // 23-module one scales by 13 to 299.
        return Bitmap.createScaledBitmap(bitmap, matrixWidth * (width / matrixWidth),
                matrixHeight * (width / matrixHeight), false);
    }
}
