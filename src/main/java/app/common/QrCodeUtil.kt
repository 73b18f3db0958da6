package app.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.widget.ImageView
import app.file.FileUtils
import app.util.ToastUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.s112.szmj.R
import org.dravenex.szmj.MyApp

object QrCodeUtil {
    private val CHARSET_NAME = "utf-8"
    fun writeQrBitmap(text: String?, widthPx: Int, heightPx: Int, logoBm: Bitmap?, filePath: String): Boolean {
        // Null or empty text returns false and writes nothing.
        if (text == null) return false
        try {
            if (text.length != 0) {
                val hs = LinkedHashMap<EncodeHintType, Any>()
                hs[EncodeHintType.CHARACTER_SET] = CHARSET_NAME
                // Level H with zero margin, so the code fills the whole bitmap.
                hs[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                hs[EncodeHintType.MARGIN] = 0
                val bitMatrix = QRCodeWriter().encode(text,  BarcodeFormat.QR_CODE, widthPx, heightPx, hs)
                val pixels = IntArray(widthPx * heightPx)
                for (y in 0 until heightPx) {
                    for (x in 0 until widthPx) {
                        if (bitMatrix.get(x, y)) {
                            // Opaque black (0xFF000000) for set modules and opaque white
                            // (0xFFFFFFFF) otherwise.
                            pixels[y * widthPx + x] = -0x1000000
                        } else {
                            pixels[y * widthPx + x] = -0x1
                        }
                    }
                }
                val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
                bitmap.setPixels(pixels, 0, widthPx, 0, 0, widthPx, heightPx)
                // The logo covers the middle fifth, which level H still corrects.
                logoBm?.let { Canvas(bitmap).drawBitmap(it, null, RectF(widthPx * 0.4f, heightPx * 0.4f, widthPx * 0.6f, heightPx * 0.6f), null) }
                // Returns compress's result. JPEG at quality 100.
                return FileOutputStream(filePath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            }
        } catch (e: WriterException) {
            Logger.logException("QRCodeUtil", e)
        } catch (e: IOException) {
            Logger.logException("QRCodeUtil", e)
        }
        return false
    }

    private fun buildQrFilePath(fileName: String): String {
        val path = MyApp.appContext.filesDir.absolutePath + File.separator + "qrcode/"
        FileUtils.ensureFile(path)
        return path+fileName
    }

    fun showQrCode(link: String, hasLogo: Boolean, imageView: ImageView, fileName: String) {
        if (link.isEmpty()){
            ToastUtil.show(MyApp.appContext, "二维码连接无效！")
            return
        }
        val filePath = buildQrFilePath(fileName)
        if (!writeQrBitmap(link, 128, 128, if (hasLogo)
                BitmapFactory.decodeResource(MyApp.appContext.resources, R.drawable.logo_qcode) else null, filePath)
        ){
            ToastUtil.show(MyApp.appContext, "生成二维码 $fileName 失败！")
            File(filePath).delete()
        }
        // This runs even when the write failed, after an earlier code at the path is deleted.
        // decodeFile returns null when no readable image is at the path.
        val qrcodeBm = BitmapFactory.decodeFile(filePath)
        imageView.setImageBitmap(qrcodeBm)
    }
}
