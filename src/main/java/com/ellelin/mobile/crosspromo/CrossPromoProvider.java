/*
 * Bridges native code and the VGCrossPromo library. Each request method takes a native pointer and
 * handle, calls VGCrossPromo with a listener, and passes the same pointer and handle back to the
 * matching native_ method through RenderingThreadRunner when the listener fires. Campaign products
 * are serialized into a FlatBuffer byte array by writeCampaign, writeProduct and writeBanner.
 * Banner images go back as a flat RGBA byte array with their width, height and bit depth. Errors
 * cross the boundary as VGLoadError ordinals, and NO_ERROR's ordinal marks success.
 */
package com.ellelin.mobile.crosspromo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.google.flatbuffers.FlatBufferBuilder;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.crosspromo.pojos.PojoBanner;
import com.ellelin.mobile.crosspromo.pojos.PojoCampaign;
import com.ellelin.mobile.crosspromo.pojos.PojoProduct;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.fenvavel.Banner;
import com.fenvavel.Product;
import com.fenvavel.VGCrossPromo;
import com.fenvavel.VGLoadError;

import java.nio.ByteBuffer;
import java.util.List;

public class CrossPromoProvider {

    public void startWithAppId(int appId, String appToken) {
        // The context from AndroidModules must be a BaseActivity, or this cast throws
        // ClassCastException.
        BaseActivity context = (BaseActivity)AndroidModules.ContextProvider.getContext();
        VGCrossPromo.startWithAppId(context,appId,appToken);
    }

    /**
     * This class never reads pointer or handle; it returns them unchanged so the native side can
     * match each response to its request.
     */
    public void requestCampaignItems(final long pointer, final long handle) {
        VGCrossPromo.requestCampaignItems(new VGCrossPromo.ProductsListener() {
            @Override
            public void onResponse(List<Product> products) {
                // finish() must run before the buffer is read, because it writes the root offset
                // that readers such as PojoCampaign.getRootAs... start from.
                FlatBufferBuilder builder = new FlatBufferBuilder();
                builder.finish(writeCampaign(builder, products));
                // After finish, dataBuffer() starts at the finished data, so remaining() is
                // exactly the serialized size. Copying into a plain array drops the builder's
                // unused leading space.
                byte[] result = new byte[builder.dataBuffer().remaining()];

                builder.dataBuffer().get(result,0,result.length);

                campaignItemsResponse(pointer,handle, VGLoadError.NO_ERROR.ordinal(), result);
            }

            @Override
            public void onFailure(VGLoadError vgLoadError) {
                // On failure the native side gets the error ordinal and a null array in place of a
                // campaign.
                campaignItemsResponse(pointer,handle, vgLoadError.ordinal(), null);
            }
        });
    }

    public void requestImageWithBanner(final long pointer, final long handle, byte[] pojoBanner) {
        // ByteBuffer.wrap does not copy, so the PojoBanner reads straight from the caller's array
        // each time getId or getCookie is called.
        final PojoBanner banner = PojoBanner.getRootAsPojoBanner(ByteBuffer.wrap(pojoBanner));
        VGCrossPromo.requestImageWithBanner(new Banner() {
            @Override
            public int getId() {
                return banner.id();
            }

            @Override
            public String getCookie() {
                return banner.checksum();
            }
        }, new Banner.ImageListener() {
            @Override
            public void onFailure(VGLoadError vgLoadError) {
                // On failure the dimensions and bit depth are zero and the pixel array is null.
                bannerImageResponse(pointer,handle,vgLoadError.ordinal(),0,0,0,null);
            }

            @Override
            public void onResponse(Bitmap bitmap) {
                // 32 bits per pixel matches the four bytes per pixel that rgbaValuesFromBitmap
                // writes.
                bannerImageResponse(pointer,handle,VGLoadError.NO_ERROR.ordinal(), bitmap.getWidth(), bitmap.getHeight(),32,rgbaValuesFromBitmap(bitmap));
            }
        });
    }

    public void openProduct(final long pointer, final long handle, final String bundleId) {
        // The Product passed to VGCrossPromo is built from the bundle id alone.
        VGCrossPromo.openProduct(new Product() {
            @Override
            public String getBundleId() {
                return bundleId;
            }
        }, new VGCrossPromo.ProductOpenListener() {
            @Override
            public void onResponse(boolean clicked) {
                openProductResponse(pointer,handle,clicked);
            }
        });
    }

    public void setCustomServerURL(String urlString) {
        VGCrossPromo.setCustomServerURL(urlString);
    }

    /**
     * The native call is posted through RenderingThreadRunner rather than made on the listener's
     * thread. bannerImageResponse and openProductResponse follow the same pattern.
     */
    private void campaignItemsResponse(final long pointer, final long handle, final int errorId, final byte[] pojoCampaign) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                native_campaignItemsResponse(pointer,handle,errorId, pojoCampaign);
            }
        });
    }

    private void bannerImageResponse(final long pointer, final long handle, final int errorId, final int width, final int height,
                                             final int bpp, final byte[] rgbaValues) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                native_bannerImageResponse(pointer,handle,errorId,width,height,bpp,rgbaValues);
            }
        });
    }



    private void openProductResponse(final long pointer, final long handle, final boolean isClicked) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                native_openProductResponse(pointer,handle,isClicked);
            }
        });
    }

    /**
     * FlatBuffers forbids creating a string while a table is open, so the cookie string is written
     * before createPojoBanner starts the table.
     */
    private int writeBanner(FlatBufferBuilder builder, Banner banner) {
        int cookieIndex = builder.createString(banner.getCookie());
        return PojoBanner.createPojoBanner(builder,banner.getId(),cookieIndex);
    }

    private int writeProduct(FlatBufferBuilder builder, Product product) {


        // Every child (banners, strings, the vector) is finished before createPojoProduct opens
        // the product table. For example, a product with two banners fills this array with two
        // table offsets first.
        int[] bannerArray = new int[product.getBanners().size()];

        for(int bidx = 0 , blen = bannerArray.length; bidx < blen; ++bidx) {
            bannerArray[bidx] = writeBanner(builder,product.getBanners().get(bidx));
        }

        int bundleId = builder.createString(product.getBundleId());
        int minOsVersionId = builder.createString(product.getMinOsVersion());
        int nameId = builder.createString(product.getName());

        // The vector keeps the list's order, so banner 0 stays at index 0 when read back.
        int bannersIdx = PojoProduct.createBannersVector(builder, bannerArray);
        return PojoProduct.createPojoProduct(builder, bannersIdx, bundleId, product.getId(), minOsVersionId,
                nameId, product.getPlatformId());

    }

    /**
     * An empty product list still yields a campaign with an empty products vector rather than an
     * absent one.
     */
    private int writeCampaign(FlatBufferBuilder builder, List<Product> products) {
        int[] productArray = new int[products.size()];

        for(int pidx = 0, plen = productArray.length; pidx < plen; ++pidx) {
            productArray[pidx] = writeProduct(builder, products.get(pidx));
        }
        int productsIdx = PojoCampaign.createProductsVector(builder, productArray);
        return PojoCampaign.createPojoCampaign(builder, productsIdx);
    }

    /**
     * Redraws the source into a fresh ARGB_8888 bitmap so getPixels returns packed ARGB ints
     * whatever the source's config, then unpacks each int into four bytes.
     */
    private byte[] rgbaValuesFromBitmap(Bitmap bitmap) {
        // A default ColorMatrix is the identity, so this filter leaves colors unchanged.
        ColorFilter filter = new ColorMatrixColorFilter(new ColorMatrix());

        // create a mutable mapBitmap
        Bitmap mapBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // create a canvas for drawing on
        Canvas canvas = new Canvas(mapBitmap);


        Paint paint = new Paint();
        paint.setColorFilter(filter);

        // draw the bitmap on the canvas using the settings from the paint
        canvas.drawBitmap(bitmap, 0, 0, paint);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, a 100x50 bitmap gives 5000 pixels and a 20000-byte result.
        int pixelsCount = width * height;
        byte[] bytes = new byte[pixelsCount * 4];
        int[] argb = new int[pixelsCount];

        // A stride equal to width packs the rows with no padding, so argb is plain row-major.
        mapBitmap.getPixels(argb, 0, width, 0, 0, width, height);

        int pos = 0;
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i];
            //values stored in native code in RGBA order
            bytes[pos++] = (byte) Color.red(color);
            bytes[pos++] = (byte) Color.green(color);
            bytes[pos++] = (byte) Color.blue(color);
            // The fourth byte is always 0xff, whatever the source pixel's alpha.
            bytes[pos++] = (byte) 0xff;
        }

        return bytes;
    }


    /**
     * These signatures are the JNI contract, so renaming them or changing their parameters needs
     * matching native changes.
     */
    private native void native_campaignItemsResponse(long ptr, long handle, int reasonCode, byte[] products);
    private native void native_bannerImageResponse(long ptr, long handle, int reasonCode, int width, int height, int bpp, byte[] rgbaValues);
    private native void native_openProductResponse(long ptr, long handle, boolean isClicked);

}
