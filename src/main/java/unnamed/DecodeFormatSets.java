/*
 * Groups the barcode formats the decoder can be asked to read into three sets.
 */
package unnamed;

import static com.google.zxing.BarcodeFormat.*;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * 可识别的条码格式：一维码、二维码、Data Matrix
 */
final class DecodeFormatSets {
    /**
     * One-dimensional retail and industrial codes; EnumSet keeps them in declaration order.
     */
    static final Collection<BarcodeFormat> PRIMARY_FORMATS =
            EnumSet.of(UPC_A, UPC_E, EAN_13, EAN_8, CODE_39, CODE_93, CODE_128, ITF);
    static final Collection<BarcodeFormat> SECONDARY_FORMATS = EnumSet.of(QR_CODE);
    static final Collection<BarcodeFormat> EXTRA_FORMATS = EnumSet.of(DATA_MATRIX);

    /**
     * A private constructor keeps this a holder of constants with no instances.
     */
    private DecodeFormatSets() {
    }
}
