/*
 * Moves a detected item into a quarantine folder as one file and can later read it back or restore
 * it. The file holds a two-byte big-endian header length, then a JSON descriptor, then the raw
 * bytes of the original file; an app icon is saved beside it as a PNG. The two MalwareFoundItem
 * constructors write such a file through quarantineFile, and the path constructor reads one back
 * through loadMetadataFromFile. Temporary items get a trailing .temp suffix that postQuarantine
 * later strips by renaming. restoreFile copies the bytes after the header back out, and delete
 * removes the stored files.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QuarantineItem class represents a Malware Found object that has been quarantined.
 */

public class QuarantineItem
{
    /**
     * Used for package lookups, icon resources and updating the detection list when an original
     * file is deleted.
     */
    private Context    m_context             = null;

    /**
     * Absolute path of the quarantine file, set by quarantineFile or passed to the path
     * constructor; it stays empty if quarantining never reaches the naming step.
     */
    private String     m_quarantineFilePath  = "";

    /**
     * The package name and display name are filled only for InstalledApp items; the original file
     * path is set for file items and is also read back from the descriptor on load.
     */
    private String     m_packageName         = "";
    private String     m_packageDisplayName  = "";
    private String     m_originalFilePath    = "";

    /**
     * Folder prefix joined to file names by plain concatenation, so it must already end with a
     * path separator.
     */
    private String     m_quarantinePath      = "";
    /**
     * Set only when an icon exists (or derived in the path constructor), so delete checks m_icon
     * before using it.
     */
    private String     m_iconPath            = "";

    /**
     * Kept as a BitmapDrawable so its bitmap can be compressed to PNG in quarantineFile.
     */
    private BitmapDrawable    m_icon                = null;

    /**
     * Set only by the path constructor; the other constructors leave it false.
     */
    private boolean    m_metadataLoaded;

    private String     m_definitionID        = "";
    /**
     * Comes from the detection, from a version 2 header, or lazily from getDefMetadata.
     */
    private DefinitionMetadata m_definitionMetadata = null;

    private MalwareFoundType       m_malwareFoundType;

    /**
     * Appended after .wqf for temporary items, e.g. a.apk.wqf.temp, and removed by
     * removeTempSuffix and postQuarantine.
     */
    private final String TEMP_SUFFIX = ".temp";

    /**
     * Constructs a new QuarantineItem object based on a MalwareFoundItem object.
     * 
     * @param context - Context of application
     * @param quarantinePath - Folder where quarantine files will be stored
     * @param mfi - Detected item to quarantine
     */
    protected QuarantineItem(Context context, String quarantinePath, MalwareFoundItem mfi) throws JSONException,
            IOException
    {
        // Same steps as the four-argument constructor with temporary set to false; the body is a
        // separate copy, so changes must be made to both.
        m_context = context;
        m_malwareFoundType = mfi.getMalwareFoundType();

        m_quarantinePath = quarantinePath;

        // Set Definition ID
        m_definitionID = mfi.getDefinitionID();
        m_definitionMetadata = mfi.getDefMetadata(context);

        // Quarantine the application
        if (mfi.getMalwareFoundType() == MalwareFoundType.InstalledApp)
        {
            MalwareFoundItemApp app = (MalwareFoundItemApp) mfi;
            m_packageName = app.getPackageName();
            m_packageDisplayName = app.getDisplayName();

            try
            {
                // The installed app's apk is copied with deleteOriginal false, so the installed
                // file itself stays in place.
                String apk = m_context.getPackageManager().getPackageInfo(m_packageName, 0).applicationInfo.sourceDir;
                // An app icon that is not a BitmapDrawable is drawn into a bitmap first.
                m_icon = toBitmapDrawable(m_context.getPackageManager().getApplicationIcon(m_packageName));
                quarantineFile(apk, false, false);
            }
            catch (PackageManager.NameNotFoundException nnfe)
            {
                // A package that is no longer installed is only logged: no quarantine file is
                // written and m_quarantineFilePath stays empty.
                nnfe.printStackTrace();
            }
        }
        else
        {
            // The cast assumes every item that is not InstalledApp is a MalwareFoundItemFile; file
            // items are copied and then their original is deleted.
            m_originalFilePath = ((MalwareFoundItemFile) mfi).getFilePath();
            quarantineFile(m_originalFilePath, true, false);
        }
    }

    /**
     * Constructs a new QuarantineItem object based on a MalwareFoundItem object.
     * 
     * @param context - Context of application
     * @param quarantinePath - Folder where quarantine files will be stored
     * @param mfi - Detected item to quarantine
     * 
     * @param temporary - If the quarantine should be initially stored as a temporary file
     */
    protected QuarantineItem(Context context, String quarantinePath, MalwareFoundItem mfi, boolean temporary)
            throws JSONException, IOException
    {
        m_context = context;
        m_malwareFoundType = mfi.getMalwareFoundType();

        m_quarantinePath = quarantinePath;

        // Set Definition ID
        m_definitionID = mfi.getDefinitionID();
        m_definitionMetadata = mfi.getDefMetadata(context);

        // Quarantine the application
        if (mfi.getMalwareFoundType() == MalwareFoundType.InstalledApp)
        {
            MalwareFoundItemApp app = (MalwareFoundItemApp) mfi;
            m_packageName = app.getPackageName();
            m_packageDisplayName = app.getDisplayName();

            try
            {
                String apk = m_context.getPackageManager().getPackageInfo(m_packageName, 0).applicationInfo.sourceDir;
                m_icon = toBitmapDrawable(m_context.getPackageManager().getApplicationIcon(m_packageName));
                // Passing temporary through makes the stored name end in .wqf.temp until
                // postQuarantine renames it.
                quarantineFile(apk, false, temporary);
            }
            catch (PackageManager.NameNotFoundException nnfe)
            {
                nnfe.printStackTrace();
            }
        }
        else
        {
            m_originalFilePath = ((MalwareFoundItemFile) mfi).getFilePath();
            quarantineFile(m_originalFilePath, true, temporary);
        }
    }

    /**
     * Returns a BitmapDrawable unchanged; any other drawable is drawn into an ARGB_8888 bitmap at
     * its intrinsic size. Sizes below 1 (such as -1 for drawables with no intrinsic size) are
     * raised to 1, because createBitmap rejects zero or negative dimensions.
     */
    private BitmapDrawable toBitmapDrawable(Drawable icon)
    {
        if (icon instanceof BitmapDrawable)
        {
            return (BitmapDrawable) icon;
        }
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable renders into an empty rectangle.
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return new BitmapDrawable(m_context.getResources(), bitmap);
    }

    /**
     * Constructs a new QuarantineItem based on a quarantined file
     * 
     * @param context - Context of application
     * @param quarantinePath - Folder where quarantine files will be stored
     * @param quarantineFilePath - Path of quarantine file
     */
    protected QuarantineItem(Context context, String quarantinePath, String quarantineFilePath)
    {
        m_context = context;
        m_quarantineFilePath = quarantineFilePath;
        // The icon path replaces everything after the last dot with png, e.g. /q/a.apk.wqf gives
        // /q/a.apk.png; a path with no dot makes substring throw.
        m_iconPath = quarantineFilePath.substring(0, quarantineFilePath.lastIndexOf(".")) + ".png";

        m_quarantinePath = quarantinePath;

        // Metadata is read immediately; callers should check getMetadataLoaded before relying on
        // the other fields.
        m_metadataLoaded = loadMetadataFromFile();
    }

    /**
     * Returns true if metadata was successfully loaded from the quarantine file
     * 
     * @return True if metadata was successfully loaded from the quarantine file
     */
    protected boolean getMetadataLoaded()
    {
        return m_metadataLoaded;
    }

    /**
     * Returns true once a non-negative header length was read and the JSON parsed, even if the
     * version was unrecognised and no fields were set. Returns false when the file is missing, the
     * length is negative, or an IO or JSON error occurs.
     */
    private boolean loadMetadataFromFile()
    {
        Logging.d("Reading metadata for quarantine file " + m_quarantineFilePath);
        // Return the item.
        boolean ret = false;
        FileInputStream fstr;
        try
        {
            File qFile = new File(m_quarantineFilePath);
            // Drops the last three characters and appends png, e.g. a.apk.wqf gives a.apk.png,
            // which matches the icon name quarantineFile writes for non-temporary items.
            File iFile = new File(m_quarantineFilePath.substring(0, m_quarantineFilePath.length() - 3) + "png");

            if (iFile.exists())
            {
                // The icon is loaded only if the PNG exists; otherwise m_icon stays null and
                // delete skips the icon file.
                m_icon = new BitmapDrawable(iFile.getAbsolutePath());
            }

            // In case file was removed out of order
            if (qFile.exists())
            {
                // Open the stream
                fstr = new FileInputStream(qFile);

                // Read in the two-byte header length value
                int i1 = fstr.read();
                int i2 = fstr.read();

                // Big-endian: bytes 0x01 0x2C give 256 + 44 = 300. An empty file returns -1 from
                // both reads, giving -256 - 1 = -257, which the negative check below catches.
                int headerLength = i1 << 8;
                headerLength += i2;

                // Make sure the header length is valid, if not, abort (and clean up bad files)
                if (headerLength < 0)
                {
                    // Both the unreadable quarantine file and its icon are removed, and ret stays
                    // false.
                    qFile.delete();
                    iFile.delete();
                    fstr.close();
                }
                else
                {
                    // Read in the quarantine metadata
                    byte[] header = new byte[headerLength];
                    // The header bytes are decoded with the platform default charset, the same one
                    // getBytes uses when quarantineFile writes them.
                    fstr.read(header, 0, headerLength);
                    String descriptor = new String(header);

                    // Parse the descriptor JSON into an object
                    JSONObject descriptorObj = new JSONObject(descriptor);

                    // Verify schema version
                    if (descriptorObj.getInt("version") != 1
                            && descriptorObj.getInt("version") != 2)
                    {
                        Logging.d("Unrecognized header version in quarantine file " + m_quarantineFilePath);
                    }
                    else
                    {
                        // valueOf requires the stored type to be the exact name of a
                        // MalwareFoundType constant.
                        m_malwareFoundType = MalwareFoundType.valueOf(descriptorObj.getString("type"));
                        m_originalFilePath = descriptorObj.getString("originalFile");
                        if (m_malwareFoundType == MalwareFoundType.InstalledApp)
                        {
                            m_packageName = descriptorObj.getString("packageName");
                            m_packageDisplayName = descriptorObj.getString("packageDisplayName");
                        }

                        // definitionID is optional: version 1 files without the key get an empty
                        // string, which makes getDefMetadata return null.
                        try
                        {
                            m_definitionID = descriptorObj.getString("definitionID");
                        }
                        catch (JSONException je)
                        {
                            m_definitionID = "";
                        }

                        // Only version 2 headers can carry definitionMetadata; otherwise it stays
                        // null until getDefMetadata looks it up.
                        if (descriptorObj.getInt("version") == 2)
                        {
                            if (descriptorObj.has("definitionMetadata"))
                            {
                                m_definitionMetadata = new DefinitionMetadata(
                                        descriptorObj.getJSONObject("definitionMetadata"));
                            }
                        }
                    }

                    // Close the stream
                    fstr.close();
                    ret = true;
                }
            }
            else
            {
                Logging.d(String
                        .format("Loading metadata failure: quarantine file %s no longer exists", m_quarantineFilePath));
            }
        }
        catch (FileNotFoundException fnfe)
        {
            Logging.e("FileNotFoundException reading quarantine file", fnfe);
        }
        catch (IOException ioe)
        {
            Logging.e("IOException reading quarantine file", ioe);
        }
        catch (JSONException je)
        {
            Logging.e("JSONException reading quarantine file", je);
        }

        return ret;
    }

    /**
     * Picks a free name in the quarantine folder, writes the icon PNG, then writes the header and
     * the file's bytes, and finally deletes the original when asked. Returns false without
     * throwing when the header is too large or the original cannot be deleted. IO and JSON errors
     * are logged and rethrown.
     */
    private boolean quarantineFile(String filePath, boolean deleteOriginal, boolean temporary) throws JSONException,
            IOException
    {
        boolean ret = false;

        String suffix = ".wqf";
        if (temporary) {
            suffix = suffix + TEMP_SUFFIX;
        }

        File file = new File(filePath);

        // Open the output file
        File quarantineFile = new File(m_quarantinePath + file.getName() + suffix);
        File iconFile = new File(m_quarantinePath + file.getName() + ".png");

        int i = 0;

        // Each candidate is checked both as named and without .temp, so a temporary item never
        // takes the name of a finished one. Example: if a.apk.wqf exists, the loop tries
        // a.apk_1.wqf, then a.apk_2.wqf, and so on.
        while (quarantineFile.exists() || new File(removeTempSuffix(quarantineFile.getPath())).exists())
        {
            quarantineFile = new File(m_quarantinePath + file.getName() + "_" + String.valueOf(++i) + suffix);
            // The icon name follows the same counter only when there is an icon to write.
            if (m_icon != null)
            {
                iconFile = new File(m_quarantinePath + file.getName() + "_" + String.valueOf(i) + ".png");
            }
        }

        Logging.d(String.format("Quarantining %s to %s", filePath, quarantineFile.getAbsolutePath()));

        // The path is recorded before anything is written, so it is already set if a later step
        // throws.
        m_quarantineFilePath = quarantineFile.getAbsolutePath();
        if (m_icon != null)
        {
            m_iconPath = iconFile.getAbsolutePath();
        }

        try
        {
            // Create and open the quarantine folder
            File quarantineFolder = new File(m_quarantinePath);
            // The folder is created before the icon and quarantine files, which both live in it.
            quarantineFolder.mkdirs();

            FileOutputStream iout;
            if (m_icon != null)
            {
                iconFile.createNewFile();
                iout = new FileOutputStream(iconFile, false);
                try {
                    // PNG is lossless, so Android ignores the quality argument of 0.
                    m_icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, iout);
                } finally {
                    try { iout.close(); } catch (Exception e) {}
                }
            }

            // Open the output file
            quarantineFile.createNewFile();

            // Open the input file
            FileInputStream fin = new FileInputStream(file);
            try
            {
                FileOutputStream fout = new FileOutputStream(quarantineFile, false);

                try
                {
                    // Write the quarantine metadata header
                    JSONObject descriptorObj = new JSONObject();
                    // New files are always written as version 2, which loadMetadataFromFile reads
                    // together with definitionMetadata.
                    descriptorObj.put("version", 2);
                    descriptorObj.put("type", m_malwareFoundType.toString());
                    descriptorObj.put("originalFile", filePath);
                    descriptorObj.put("definitionID", m_definitionID);

                    if (m_malwareFoundType == MalwareFoundType.InstalledApp)
                    {
                        descriptorObj.put("packageName", m_packageName);
                        descriptorObj.put("packageDisplayName", m_packageDisplayName);
                    }

                    if (m_definitionMetadata != null)
                    {
                        descriptorObj.put("definitionMetadata", m_definitionMetadata.toJSON());
                    }

                    byte[] descriptor = descriptorObj.toString().getBytes();
                    // The length must fit the two-byte prefix that loadMetadataFromFile and
                    // restoreFile read. If it is too large, the already created quarantine file is
                    // left without content and ret stays false.
                    if (descriptor.length > 65536)
                    {
                        Logging.e("Quarantine file with header greater than 65536 in length found");
                    }
                    else
                    {
                        // Write the length of the header to the file
                        fout.write((descriptor.length & 0xFF00) >> 8);
                        // High byte first, then low byte, e.g. a 300-byte header is written as
                        // 0x01 0x2C.
                        fout.write(descriptor.length & 0xFF);

                        // Write the descriptor to the file
                        fout.write(descriptor);

                        // Write the bytes from the file
                        int n;
                        byte buf[] = new byte[1024];
                        // The payload is copied in 1024-byte chunks after the header, so
                        // restoreFile can skip the header and copy the rest unchanged.
                        while ((n = fin.read(buf)) > 0)
                        {
                            fout.write(buf, 0, n);
                        }

                        ret = true;
                    }
                }
                finally
                {
                    fout.close();
                }
            }
            finally
            {
                fin.close();
            }

            // Only runs when the copy succeeded. An original that no longer exists counts as
            // deleted, and the path is removed from the detection list so it is no longer
            // reported.
            if (deleteOriginal && ret)
            {
                if (file.exists() && !file.delete())
                {
                    ret = false;
                    Logging.d(String.format("Quarantining %s to %s failed", filePath, quarantineFile.getAbsolutePath()));
                }
                else
                {
                    MalwareFoundFileList.removeFile(m_context, filePath);
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            Logging.e("FileNotFoundException writing quarantine file", fnfe);
            // Rethrown after logging so the constructor fails; the icon or a partial quarantine
            // file may already have been written.
            throw fnfe;
        }
        catch (IOException ioe)
        {
            Logging.e("IOException writing quarantine file", ioe);
            throw ioe;
        }
        catch (JSONException je)
        {
            Logging.e("JSONException writing quarantine file", je);
            throw je;
        }

        return ret;
    }

    /**
     * Strips a single trailing .temp; null and other paths are returned unchanged.
     */
    private String removeTempSuffix(String filepath) {
        if (filepath != null && filepath.endsWith(TEMP_SUFFIX)) {
            filepath = filepath.substring(0, filepath.length() - TEMP_SUFFIX.length());
        }
        return filepath;

    }

    /**
     * Returns whether the quarantine file was deleted. The icon file is removed only after that
     * succeeds, and only when an icon was loaded or set.
     */
    protected boolean delete()
    {
        boolean ret = false;

        File file = new File(m_quarantineFilePath);
        if (file.delete())
        {
            if (m_icon != null)
                new File(m_iconPath).delete();

            ret = true;
        }

        return ret;
    }
    
    /**
     * Returns the cached metadata, or looks it up by definition ID and caches it. An empty or null
     * ID yields null even when metadata is cached.
     */
    public DefinitionMetadata getDefMetadata(Context context) {
        DefinitionMetadata metadata = null;
        
        if (m_definitionID != null && !m_definitionID.equals("")) {
            if (m_definitionMetadata == null) {
                metadata = Definitions.getDefinitionMetadata(context, m_definitionID);
                m_definitionMetadata = metadata;
            } else {
                metadata = m_definitionMetadata;
            }
        }
        
        return metadata;
    }


    public String getDefinitionID()
    {
        return m_definitionID;
    }

    /**
     * Null when the item has no icon, e.g. a file item or a missing PNG.
     */
    public Drawable getIcon()
    {
        return m_icon;
    }

    public MalwareFoundType getMalwareFoundType()
    {
        return m_malwareFoundType;
    }

    public String getOriginalFilePath()
    {
        return m_originalFilePath;
    }

    public String getPackageDisplayName()
    {
        return m_packageDisplayName;
    }

    public String getPackageName()
    {
        return m_packageName;
    }

    public String getQuarantineFilePath()
    {
        return m_quarantineFilePath;
    }

    /**
     * Removes trailing .temp extension on quarantine file. 
     * Only relevant for temporarily quarantined items.
     */
    protected void postQuarantine() {
        // If the rename fails, m_quarantineFilePath keeps its .temp suffix; for a non-temporary
        // item the target path equals the current one.
        String path = removeTempSuffix(m_quarantineFilePath);
        File oldFile = new File(m_quarantineFilePath);
        File newFile = new File(path);
        if (oldFile.renameTo(newFile)) {
            m_quarantineFilePath = path;
        }
    }

    protected void restoreFile() throws IOException, FileNotFoundException
    {
        // Restores to the recorded original path and keeps the quarantine file.
        restoreFile(m_originalFilePath, false);
    }

    protected void restoreFile(String filePath) throws IOException, FileNotFoundException
    {
        restoreFile(filePath, false);
    }

    /**
     * Writes nothing when a file already exists at filePath; the method then returns without an
     * error.
     */
    protected void restoreFile(String filePath, boolean deleteQuarantineFile) throws IOException, FileNotFoundException
    {
        Logging.d("Restoring file " + filePath);

        File quarantineFile = new File(m_quarantineFilePath);

        File originalFile = new File(filePath);

        if (!originalFile.exists())
        {
            originalFile.getParentFile().mkdirs();
            try
            {
                originalFile.createNewFile();

                FileInputStream fin = new FileInputStream(quarantineFile);
                FileOutputStream fout = new FileOutputStream(originalFile);

                // Read the data length value
                int i1 = fin.read();
                int i2 = fin.read();

                // Reads the same two-byte big-endian prefix quarantineFile writes; skipping that
                // many bytes positions the stream at the payload.
                int headerLength = i1 << 8;
                headerLength += i2;

                // Skip past the descriptor
                fin.skip(headerLength);

                // Read the rest of the file
                int n;
                byte buf[] = new byte[1024];
                while ((n = fin.read(buf)) > 0)
                {
                    fout.write(buf, 0, n);
                }

                // Close the streams
                fin.close();
                fout.close();

                // The quarantine file and icon are deleted only after the whole payload has been
                // copied.
                if (deleteQuarantineFile)
                {
                    new File(m_quarantineFilePath).delete();
                    new File(m_iconPath).delete();
                }

                Logging.d("Restoring file " + filePath + " successful");
            }
            catch (FileNotFoundException fnfe)
            {
                Logging.e("FileNotFoundException restoring quarantine file", fnfe);
                // Rethrown after logging; the file created at filePath may already exist with
                // partial content.
                throw fnfe;
            }
            catch (IOException ioe)
            {
                Logging.e("IOException restoring quarantine file", ioe);
                throw ioe;
            }
        }
    }
}
