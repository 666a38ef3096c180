/*
 * Builds an edited face picture from a photo passed in the launching Intent, saves it as a JPEG
 * and opens IGPreviewActivity on it. onCreate shows a progress dialog and runs initScene and then
 * updateScene on a worker thread. initScene parses an OBJ model into feature meshes and copies the
 * feature offsets from Intent extras into fields. updateScene calls SavePixels, which shifts and
 * masks a copy of the photo for each feature and draws each mesh with it through
 * drawMeshIntoCanvas; updateScene then overlays brows and warts and writes the file. SavePixels
 * and updateScene read the meshes and offsets that initScene fills in, so initScene must run
 * first.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import min3d.core.Object3d;
import min3d.core.Object3dContainer;
import min3d.objectPrimitives.Box;
import min3d.parser.IParser;
import min3d.parser.Parser;
import min3d.vos.RenderType;

public class IGGenerateActivity extends Activity
{
    /**
     * Set in initScene to the same object as meshPlane, so the plane geometry is drawn twice: once
     * with the photo and once, scaled by 1.4, with the frame texture.
     */
    private Object3d meshFrame;
    private float generating_bitmap_width;
    private float generating_bitmap_height;
    /**
     * Shown in onCreate and dismissed either in updateScene after a successful write or in
     * onDestroy.
     */
    private ProgressDialog mdialog;

    /**
     * Current feature positions read from the Intent; each is 0 when its extra is missing.
     */
    private int rightBrowOffsetX, rightBrowOffsetY;
    private int leftBrowOffsetX, leftBrowOffsetY;
    private int leftEarOffsetX, leftEarOffsetY;
    private int rightEarOffsetX, rightEarOffsetY;
    private int chinOffsetX, chinOffsetY;
    private int noseOffsetX, noseOffsetY;

    /**
     * Start positions of the features; current minus start gives how far each feature moved, so a
     * feature with both extras missing is drawn unmoved.
     */
    private int leftEarStartOffsetX, leftEarStartOffsetY;
    private int leftBrowStartOffsetX, leftBrowStartOffsetY;
    private int rightBrowStartOffsetX, rightBrowStartOffsetY;
    private int rightEarStartOffsetX, rightEarStartOffsetY;
    private int chinStartOffsetX, chinStartOffsetY;
    private int noseStartOffsetX, noseStartOffsetY;

    // Objects
    private Object3d meshPlane;
    private Object3d meshChin;
    private Object3d meshNose;
    private Object3d meshNoseShadow;
    private Object3d meshLeftEar;
    private Object3d meshRightEar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The dialog is shown here on the UI thread. updateScene dismisses it when the file is
        // written; otherwise onDestroy does.
        mdialog = ProgressDialog.show(IGGenerateActivity.this, "","Working... Please wait...", true);
        Thread thread = new Thread() {
            public void run() {
                try {
                    // initScene must run first because updateScene reads the meshes and offsets it
                    // fills in. Any exception from either call is logged and the activity finishes.
                    initScene();
                    updateScene();
                }catch (Exception e) {
                    Log.e("Unleashed", "Unable to generate the image", e);
                    finish();
                }
            }
        };
        thread.start();
    }

    /**
     * Covers the paths where updateScene never reached its dismiss, such as an exception that made
     * run call finish.
     */
    @Override
    protected void onDestroy() {
        meshFrame = null;
        mdialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reads 24 int extras into the offset fields. It is called at the end of initScene, so the
     * fields are set before updateScene reads them.
     */
    private void getOffsetsFromIntent()
    {
        Log.v("Unleashed", "Getting offsets from Intent");
        Intent intent = getIntent();
        leftEarOffsetX = intent.getIntExtra("leftEarOffsetX", 0);
        leftEarOffsetY = intent.getIntExtra("leftEarOffsetY", 0);
        leftBrowOffsetX = intent.getIntExtra("leftBrowOffsetX", 0);
        leftBrowOffsetY = intent.getIntExtra("leftBrowOffsetY", 0);
        rightBrowOffsetX = intent.getIntExtra("rightBrowOffsetX", 0);
        rightBrowOffsetY = intent.getIntExtra("rightBrowOffsetY", 0);
        rightEarOffsetX = intent.getIntExtra("rightEarOffsetX", 0);
        rightEarOffsetY = intent.getIntExtra("rightEarOffsetY", 0);
        chinOffsetX = intent.getIntExtra("chinOffsetX", 0);
        chinOffsetY = intent.getIntExtra("chinOffsetY", 0);
        noseOffsetX = intent.getIntExtra("noseOffsetX", 0);
        noseOffsetY = intent.getIntExtra("noseOffsetY", 0);

        leftEarStartOffsetX = intent.getIntExtra("leftEarStartOffsetX", 0);
        leftEarStartOffsetY = intent.getIntExtra("leftEarStartOffsetY", 0);
        leftBrowStartOffsetX = intent.getIntExtra("leftBrowStartOffsetX", 0);
        leftBrowStartOffsetY = intent.getIntExtra("leftBrowStartOffsetY", 0);
        rightBrowStartOffsetX = intent.getIntExtra("rightBrowStartOffsetX", 0);
        rightBrowStartOffsetY = intent.getIntExtra("rightBrowStartOffsetY", 0);
        rightEarStartOffsetX = intent.getIntExtra("rightEarStartOffsetX", 0);
        rightEarStartOffsetY = intent.getIntExtra("rightEarStartOffsetY", 0);
        chinStartOffsetX = intent.getIntExtra("chinStartOffsetX", 0);
        chinStartOffsetY = intent.getIntExtra("chinStartOffsetY", 0);
        noseStartOffsetX = intent.getIntExtra("noseStartOffsetX", 0);
        noseStartOffsetY = intent.getIntExtra("noseStartOffsetY", 0);
        Log.v("Unleashed", "leftEarOffsetX:" + leftEarOffsetX);
    }

    public void initScene()
    {
        Log.v("Unleashed", "Setting up scene");
        // Reads the OBJ model from the raw resource named by the string identifier; the meshes are
        // taken from the container this fills.
        IParser parser = Parser.createParser(Parser.Type.OBJ,getResources(), "com.bralaro.wychwood.unleashed:raw/goblinface_obj", true);
        parser.parse();

        Object3dContainer container = parser.getParsedObject();

        // Children are picked by fixed index (0 left ear, 1 nose, 2 plane, 3 chin, 4 right ear),
        // so the object order in the OBJ resource decides which texture each part gets.
        meshPlane = container.getChildAt(2);
        meshPlane.position().z = 0;

        meshFrame = meshPlane;

        meshNoseShadow  =  new Box(1.5f,1.5f,1.0f);
        meshNose = container.getChildAt(1);
        meshLeftEar = container.getChildAt(0);
        meshRightEar = container.getChildAt(4);
        meshChin = container.getChildAt(3);

        getOffsetsFromIntent();
    }

    /**
     * Decodes the "BitmapImage" byte array extra, draws every mesh with its own texture into a
     * square bitmap as wide as the system display, and returns it. If the extra is absent,
     * getByteArrayExtra returns null, the length call throws, and run's catch finishes the
     * activity.
     */
    public Bitmap SavePixels(int x, int y, int w, int h)
    {
        Resources sys = Resources.getSystem();
        DisplayMetrics outMetrics = sys.getDisplayMetrics();

        generating_bitmap_width = 512;
        Intent intent = getIntent();

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inScaled = false; //Prevents density scaling on decode.
        Bitmap inbitmap = BitmapFactory.decodeByteArray(intent.getByteArrayExtra("BitmapImage"), 0, intent.getByteArrayExtra("BitmapImage").length, ops);

        // The photo is forced to 512x512 whatever its aspect ratio, because drawMeshIntoCanvas
        // scales UVs by 512.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(inbitmap, 512, 512, true);
        scaledBitmap.setDensity(Bitmap.DENSITY_NONE);

        /**
         * Offset of each feature from its start position, with y flipped.
         * The texture offsets get extra fudge values; the mesh draw offsets
         * use the values without them.
         */

        float meshLeftEar_difference_x = (leftEarOffsetX - leftEarStartOffsetX) * 1.0f;
        // Y is negated because drawMeshIntoCanvas negates y again when placing vertices. Example:
        // a chin moved from start y 300 to 340 gives 40 * -1 = -40, which drawMeshIntoCanvas turns
        // into 40 pixels down at scale 1.
        float meshLeftEar_difference_y = (leftEarOffsetY - leftEarStartOffsetY) * -1.0f;
        Log.v("Unleased", "Difference for leftEar X:" + meshLeftEar_difference_x + " andY:" + meshLeftEar_difference_y);

        float meshRightEar_difference_x = (rightEarOffsetX - rightEarStartOffsetX) * 1.0f;
        float meshRightEar_difference_y = (rightEarOffsetY - rightEarStartOffsetY) * -1.0f;
        Log.v("Unleased", "Difference for rightEar X:" + meshRightEar_difference_x + " andY:" + meshRightEar_difference_y);

        float meshNose_difference_x = (noseOffsetX - noseStartOffsetX) * 1.0f ;
        float meshNose_difference_y = (noseOffsetY - noseStartOffsetY) * -1.0f;
        Log.v("Unleased", "Difference for nose X:" + meshNose_difference_x + " andY:" + meshNose_difference_y);

        float meshChin_difference_x = (chinOffsetX - chinStartOffsetX) * 1.0f;
        float meshChin_difference_y = (chinOffsetY - chinStartOffsetY) * -1.0f;
        Log.v("Unleased", "Difference for chin X:" + meshChin_difference_x + " andY:" + meshChin_difference_y);


        // Only the x or y part of each cdipToDp point is used. These corrections shift the left
        // ear's texture but not its mesh, so the photo slides under the ear.
        float fudge_meshLeftEar_difference_x = meshLeftEar_difference_x + Utils.cdipToDp(5).x;
        float fudge_meshLeftEar_difference_y = meshLeftEar_difference_y + Utils.cdipToDp(-25).y;

        // For the right ear and nose the correction also moves the mesh itself; their textures
        // then get a further correction on one axis. The chin gets none.
        meshRightEar_difference_x -= Utils.cdipToDp(15).x;
        float fudge_meshRightEar_difference_x = meshRightEar_difference_x - Utils.cdipToDp(5).x;

        meshNose_difference_x -= Utils.cdipToDp(5).x;
        meshNose_difference_y += Utils.cdipToDp(10).y;
        Log.v("Unleased", "Nose offset x:" + noseOffsetX);
        float fudge_meshNose_difference_y = meshNose_difference_y + Utils.cdipToDp(20).y;


        /**
         * Set up texture and paint for each mesh
         */


        //  Left Ear
        Paint paintLeftEar = new Paint();
        // Each feature gets its own 512x512 texture from offsetImageTexture: the photo shifted by
        // that feature's offset and clipped to the mask.
        Bitmap textureLeftEar = offsetImageTexture(scaledBitmap, fudge_meshLeftEar_difference_x, fudge_meshLeftEar_difference_y);
        Shader leftear_shader = new BitmapShader(textureLeftEar, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintLeftEar.setColor(android.graphics.Color.WHITE);
        paintLeftEar.setStyle(Paint.Style.FILL_AND_STROKE);
        paintLeftEar.setShader(leftear_shader);

        // Right Ear
        Paint paintRightEar = new Paint();
        Bitmap textureRightEar = offsetImageTexture(scaledBitmap, fudge_meshRightEar_difference_x, meshRightEar_difference_y);
        Shader rightear_shader = new BitmapShader(textureRightEar, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintRightEar.setColor(android.graphics.Color.WHITE);
        paintRightEar.setStyle(Paint.Style.FILL_AND_STROKE);
        paintRightEar.setShader(rightear_shader);

        // Chin
        Paint paintChin = new Paint();
        Bitmap textureChin = offsetImageTexture(scaledBitmap, meshChin_difference_x, meshChin_difference_y);
        Shader chin_shader = new BitmapShader(textureChin, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintChin.setColor(android.graphics.Color.WHITE);
        paintChin.setStyle(Paint.Style.FILL_AND_STROKE);
        paintChin.setShader(chin_shader);

        // Nose
        Paint paintNose = new Paint();
        Bitmap textureNose = offsetImageTexture(scaledBitmap, meshNose_difference_x, fudge_meshNose_difference_y);
        Shader nose_shader = new BitmapShader(textureNose, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintNose.setColor(android.graphics.Color.WHITE);
        paintNose.setStyle(Paint.Style.FILL_AND_STROKE);
        paintNose.setShader(nose_shader);

        // Plane
        Paint paintPlane = new Paint();
        // The plane uses the scaled photo as is, with no shift and no mask.
        Bitmap texturePlane =  scaledBitmap;

        Shader texture_shader = new BitmapShader(texturePlane, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintPlane.setColor(android.graphics.Color.WHITE);
        paintPlane.setStyle(Paint.Style.FILL_AND_STROKE);
        paintPlane.setShader(texture_shader);


        // Width and height both come from widthPixels, so the result is square.
        Bitmap mutable = Bitmap.createBitmap(outMetrics.widthPixels, outMetrics.widthPixels, Bitmap.Config.ARGB_8888);
        Log.v("Unleashed", "Test width:"+outMetrics.widthPixels);
        mutable.setDensity(Bitmap.DENSITY_NONE);
        Canvas canvas = new Canvas(mutable);
        canvas.setDensity(Bitmap.DENSITY_NONE);


        // Create frame
        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame);
        Bitmap textureFrame = Bitmap.createScaledBitmap(frameBitmap, 512, 512, true);
        textureFrame.setDensity(Bitmap.DENSITY_NONE);

        Paint paintFrame = new Paint();
        Shader shader_frame = new BitmapShader(textureFrame, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paintFrame.setColor(android.graphics.Color.WHITE);
        paintFrame.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFrame.setShader(shader_frame);

        // Draw each mesh
        drawMeshIntoCanvas(canvas, meshPlane, paintPlane, texturePlane, 0,0, 1, 1);
        drawMeshIntoCanvas(canvas, meshChin, paintChin, textureChin,meshChin_difference_x,meshChin_difference_y, 1.0f, 1.0f);
        drawMeshIntoCanvas(canvas, meshNose, paintNose, textureNose, meshNose_difference_x,meshNose_difference_y, 1.0f  , 1.0f);
        drawMeshIntoCanvas(canvas, meshLeftEar, paintLeftEar, textureLeftEar, meshLeftEar_difference_x, meshLeftEar_difference_y,1, 1);
        drawMeshIntoCanvas(canvas, meshRightEar, paintRightEar, textureRightEar, meshRightEar_difference_x, meshRightEar_difference_y,1, 1);
        // Scaling is applied before the half-width centring, so 1.4 enlarges about the canvas
        // centre. Example with genWidth 1080: a vertex at x 1 maps to 1/16*1080 = 67.5, times 1.4
        // = 94.5, plus 540 = 634.5.
        drawMeshIntoCanvas(canvas, meshFrame, paintFrame, textureFrame,0,0  , 1.4f, 1.4f);

        return mutable;
    }


    // ********************************************************************************************
    private void drawMeshIntoCanvas( Canvas canvas, Object3d mesh, Paint paint, Bitmap bitmap, float pos_x, float pos_y, float scalex, float scaley)
    {
        Canvas.VertexMode mode = canvasVertexModeForRenderType(mesh.renderType());
        if (mode == null)
            return; // TODO: support point, line, line strip?

        float[] verts = arrayFromBuffer(mesh.vertices().points().buffer());
        float[] texs = arrayFromBuffer(mesh.uvs().buffer());


        // Convert the mesh coordinates to canvas pixels and the UVs to 512px texture coordinates,
        // packing the xyz vertices into xy pairs in place.
        float genWidth = Utils.getScreenPixelSize().x;
        // Example with genWidth 1080 and no offset or scaling: a vertex (8, 8) maps to x 8/16*1080
        // + 540 = 1080 and y -540 + 540 = 0, the top right corner. xyz triples are packed into xy
        // pairs in the same array; this works because the write index j never passes the read
        // index i.
        for(int i = 0, j=0; i < verts.length; i += 3, j += 2)
        {
            verts[j + 0] = (((verts[i + 0]/16 * genWidth) + pos_x)*scalex)+ genWidth/2;
            verts[j + 1] = - (((verts[i + 1]/16  * genWidth) + pos_y)*scaley)+ genWidth/2;
            texs[j + 0] = (texs[j + 0] * 512f);
            texs[j + 1] = (texs[j + 1] * 512f);
        }

        // drawVertices counts array values, not vertices, so each vertex contributes two. Example:
        // 100 vertices give 200.
        int vertexCount = mesh.vertices().size() * 2;
        if (mesh.ignoreFaces())
        {
            canvas.drawVertices(mode, vertexCount, verts, 0, texs, 0, null, 0, null, 0, 0, paint);
        }
        else
        {
            short[] indices = arrayFromBuffer(mesh.faces().buffer());
            // Each face supplies three indices.
            int indexCount = mesh.faces().size() * 3;
            canvas.drawVertices(mode, vertexCount, verts, 0, texs, 0, null, 0, indices, 0, indexCount, paint);
        }
    }

    /**
     * When the buffer has a backing array, that array itself is returned, so writes to it change
     * the buffer's contents. Otherwise a new array is filled from the buffer's start. The cast to
     * Buffer keeps the position call on the Buffer method, which avoids the covariant overrides
     * added in later JDKs.
     */
    static private short[] arrayFromBuffer(ShortBuffer buffer)
    {
        short[] array;
        if (buffer.hasArray())
        {
            array = buffer.array();
        }
        else
        {
            array = new short[buffer.limit()];
            ((Buffer) buffer).position(0);
            buffer.get(array);
        }
        return array;
    }
    static private float[] arrayFromBuffer(FloatBuffer buffer)
    {
        float[] array;
        if (buffer.hasArray())
        {
            array = buffer.array();
        }
        else
        {
            array = new float[buffer.limit()];
            ((Buffer) buffer).position(0);
            buffer.get(array);
        }
        return array;
    }

    /**
     * Returns null for any render type other than the three triangle kinds; drawMeshIntoCanvas
     * then draws nothing for that mesh.
     */
    static private Canvas.VertexMode canvasVertexModeForRenderType(RenderType rt)
    {
        Canvas.VertexMode mode = null;
        switch(rt)
        {
            case TRIANGLES:
                mode = Canvas.VertexMode.TRIANGLES;
                break;
            case TRIANGLE_STRIP:
                mode = Canvas.VertexMode.TRIANGLE_STRIP;
                break;
            case TRIANGLE_FAN:
                mode = Canvas.VertexMode.TRIANGLE_FAN;
                break;
        }
        return mode;
    }

    /*
     ***********************************************************************************************/
    public void updateScene()
    {
        // Scales the SavePixels result to a square as wide as the screen and combines the brows
        // and warts with it using MULTIPLY. It then writes a JPEG at quality 65 and passes that
        // file's absolute path as the "BitmapImage" extra to IGPreviewActivity.
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        Display display = getWindowManager().getDefaultDisplay();

        Bitmap meshBitmap  =  SavePixels(0,0,512,512);

        Point screen = Utils.screenPointSize(display);
        Bitmap mutable = Bitmap.createBitmap(screen.x, screen.x, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutable);
        canvas.setDensity(Bitmap.DENSITY_NONE);

        Log.v("Unleashed", "Created bitmap:" + mutable.getWidth() + "x" + mutable.getHeight());
        canvas.drawBitmap(Bitmap.createScaledBitmap(meshBitmap,  mutable.getWidth(), mutable.getWidth(), true), 0, 0, paint);
        // The mesh bitmap is recycled right after its scaled copy is drawn and must not be used
        // after this.
        meshBitmap.recycle();


        // Right Brow
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        Bitmap eyeBrow = BitmapFactory.decodeResource(getResources(), R.drawable.browright);
        eyeBrow.setDensity(Bitmap.DENSITY_NONE);
        Matrix rightBrowMatrix = new Matrix();
        rightBrowMatrix.setScale(0.8f, 0.8f);
        // Start plus (offset minus start) equals the offset itself, so the 0.8-scaled brow is
        // placed at the current right brow position.
        rightBrowMatrix.postTranslate((rightBrowStartOffsetX + (rightBrowOffsetX - rightBrowStartOffsetX)), rightBrowStartOffsetY + (rightBrowOffsetY - rightBrowStartOffsetY));

        canvas.drawBitmap(eyeBrow, rightBrowMatrix, paint);

        // Left Brow (mirrored right brow)
        Matrix leftBrowMatrix = new Matrix();
        // A negative x scale mirrors the image to the left of the translation point, so the width
        // is added back. Example: width 100 and offset 50 give a translation of 140, so the brow
        // spans x 60 to 140.
        leftBrowMatrix.setScale(-0.8f, 0.8f);
        leftBrowMatrix.postTranslate((leftBrowStartOffsetX + (leftBrowOffsetX - leftBrowStartOffsetX))+ eyeBrow.getWidth() - 10, leftBrowStartOffsetY + (leftBrowOffsetY - leftBrowStartOffsetY));
        canvas.drawBitmap(eyeBrow, leftBrowMatrix, paint);
        // Recycled only after both brows are drawn, because both draws use the same bitmap.
        eyeBrow.recycle();

        // Wart that follows the left brow
        Matrix wart1Matrix = new Matrix();
        wart1Matrix.setScale(0.8f, 0.8f);
        // The wart sits at a fixed base point plus how far the left brow moved, not at the brow's
        // absolute position.
        wart1Matrix.postTranslate((Utils.cdipToDp(115).x)+ (leftBrowOffsetX-leftBrowStartOffsetX), (Utils.cdipToDp(145).y)+ (leftBrowOffsetY-leftBrowStartOffsetY));
        Bitmap wart1Image = BitmapFactory.decodeResource(getResources(), R.drawable.wart1);
        canvas.drawBitmap(wart1Image, wart1Matrix, paint);
        wart1Image.recycle();

        // Wart that follows the chin
        Matrix wart2Matrix = new Matrix();
        wart2Matrix.setScale(0.8f, 0.8f);
        // Follows the chin's movement from its start, in the same way the first wart follows the
        // left brow.
        wart2Matrix.postTranslate( (Utils.cdipToDp(190).x)+ (chinOffsetX-chinStartOffsetX),(Utils.cdipToDp(210).y)+ (chinOffsetY-chinStartOffsetY));
        Bitmap wart2Image = BitmapFactory.decodeResource(getResources(), R.drawable.wart2);
        canvas.drawBitmap(wart2Image, wart2Matrix, paint);
        wart2Image.recycle();

        paint.setXfermode(null);

        try{
            File file = IGSetupActivity.createImageFile();
            FileOutputStream ostream = new FileOutputStream(file);
            mutable.compress(Bitmap.CompressFormat.JPEG, 65, ostream);
            ostream.close();
            Intent myIntent = new Intent(IGGenerateActivity.this, IGPreviewActivity.class);
            myIntent.putExtra("BitmapImage", file.getAbsolutePath());
            // This is reached only when writing succeeds. On failure onDestroy dismisses the dialog.
            mdialog.dismiss();
            startActivity(myIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs whether or not the write succeeded, so after a failure the activity ends without
        // starting the preview.
        this.finish();
    }

    /**
     * Draws the image into a new 512x512 bitmap shifted by the offsets after
     * Utils.realPxToTexturePx converts them, then keeps it only where the mask is opaque. X is
     * negated here, while y's sign was already flipped in SavePixels.
     */
    private Bitmap offsetImageTexture(Bitmap image, float offsetX, float offsetY)
    {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        // Prepare mask bitmap
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inScaled = false; //This prevents resources from getting density scaled due to their res-type.
        // The mask is decoded without density scaling and forced to 512x512 to line up with the
        // texture.
        Bitmap topBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mask, ops), 512, 512, true);
        topBitmap.setDensity(Bitmap.DENSITY_NONE);


        Bitmap mutable = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        mutable.setDensity(Bitmap.DENSITY_NONE);
        Canvas canvas = new Canvas(mutable);
        canvas.setDensity(Bitmap.DENSITY_NONE);

        // Draw real bitmap into canvas with offsets
        canvas.drawBitmap(image, -Utils.realPxToTexturePx(offsetX).x, Utils.realPxToTexturePx(offsetY).y, paint);

        // Mask out areas outside head shape
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The matrix zeroes red, green and blue and passes alpha, and DST_IN keeps destination
        // pixels scaled by source alpha. Only the mask's alpha therefore matters: the photo stays
        // where the mask is opaque and becomes transparent where it is not.
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f })));

        // Draw mask
        canvas.drawBitmap(topBitmap, 0, 0, paint);

        // Clean up
        paint.setXfermode(null);
        paint.setColorFilter(null);

        return mutable;
    }
}
