/*
 * Lets the user browse storage folders and pick files, then hands the picked names, paths, type
 * codes and extensions back to the calling activity. onCreate finds the root path and calls
 * moveDir, which lists one folder into mList, adds a parent entry, sorts by name and then calls
 * setAdapting to bind ExplorerAdapter and the tap handling. Tapping a folder calls moveDir again,
 * and tapping a file toggles it in mSelectedList, which the OK button turns into result extras
 * through selectItems. mList, mSelectedList and mNowPath are shared by all of these, and each
 * moveDir call replaces them, so picks never carry over from one folder to the next.
 */
package com.obrevik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.android.R;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.vo.FileTypeVO;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ExplorerActivity extends BaseActivity {
    /**
     * Extra keys: TAG_MODE is read from the launch intent in setBase, and all five are written
     * into the result intent in selectItems.
     */
    private final String TAG_NAME = "name", TAG_PATH = "path", TAG_TYPE = "type", TAG_EXTENSION = "extension",
            TAG_MODE = "mode"; // 파일탐색기에서 넘어오는 인텐트의 태그 이름
    private final int MODE_NORMAL_FILE_UPLOAD = 1; // 일반적인 파일 업로드

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes; a tapped file longer than this is refused in
     * setAdapting and is not picked.
     */
    private final int MAX_FILE_LENGTH = 1024 * 1024 * 10; // 파일 업로드 최대 크기
    /**
     * Shown instead of a path in the title while at the root, and as the label of any row whose
     * path equals rootPath.
     */
    private final String FOLDER_NAME = "...";
    private String rootPath = ""; // 최상위 경로
    /**
     * Built in setBase from the now_path string plus a trailing space; moveDir puts it in front of
     * the path text in the title.
     */
    private String BASE_NOW_PATH_TITLE = "";

    private ExplorerAdapter mAdapter = null;
    /**
     * Created in setBase; moveDir sorts every listing with it.
     */
    private Comparator<FileTypeVO> mComparatorExplorerAsc = null;

    // 파일종류에 대한 식별 상수
    private final int FILE_TYPE_FOLDER = 0;
    /**
     * Codes 1 to 17 are assigned in moveDir from the file extension and mapped back to icons in
     * getView, so both places must change together when a type is added.
     */
    private final int FILE_TYPE_APK = 1;
    private final int FILE_TYPE_AVI = 2;
    private final int FILE_TYPE_FLV = 3;
    private final int FILE_TYPE_MP3 = 4;
    private final int FILE_TYPE_MP4 = 5;
    private final int FILE_TYPE_GIF = 6;
    private final int FILE_TYPE_JPG = 7;
    private final int FILE_TYPE_PNG = 8;
    private final int FILE_TYPE_PSD = 9;
    private final int FILE_TYPE_PDF = 10;
    private final int FILE_TYPE_TXT = 11;
    private final int FILE_TYPE_XLS = 12;
    private final int FILE_TYPE_DOC = 13;
    private final int FILE_TYPE_PPT = 14;
    private final int FILE_TYPE_HWP = 15;
    private final int FILE_TYPE_HTML = 16;
    private final int FILE_TYPE_ZIP = 17;
    /**
     * Default for any file whose extension matches none of the codes above; getView gives it the
     * etc icon.
     */
    private final int FILE_TYPE_ETC = 99;

    // 블록 요소 레이아웃
    private RelativeLayout rlNavView = null;

    private Button mbtBack = null, mbtOk = null;
    private TextView mtvPath = null;
    private ListView mlv = null;
    private TextView mtvEmpty = null;

    // 파일탐색기 구동 모드
    private int mMode = MODE_NORMAL_FILE_UPLOAD;
    /**
     * Rows of the folder now shown, in display order; the adapter and the tap listener both use a
     * ListView position directly as an index into this list.
     */
    private ArrayList<FileTypeVO> mList = null;
    /**
     * Files picked in the current folder; moveDir replaces it with an empty list.
     */
    private ArrayList<FileTypeVO> mSelectedList = null;
    /**
     * Path of the folder being shown; compared with rootPath to decide whether a parent entry is
     * added and whether Back goes up a level.
     */
    private String mNowPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer);

        // These must run before moveDir, which needs the comparator and title prefix from setBase
        // and the views found by setLayout.
        setBase();
        setLayout();
        setListener();

        rootPath = getRootPath();
        moveDir(rootPath);
    }

    // 내부 메모리 인지, 외부 메모리 인지 여부에 따라서 최상위 경로 알아냄
    public String getRootPath() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; with external storage available its
        // directory is the root, otherwise the system root directory is used.
        if (Environment.getExternalStorageState().equals("mounted"))
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            return Environment.getRootDirectory().getAbsolutePath();
    }

    // 백버튼 터치시
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Below the root, index 0 of mList holds the parent entry after setAdapting, so Back
            // moves up one level; at the root or with an empty list the key goes to the default
            // handling.
            if (!rootPath.equals(mNowPath) && mList != null && !mList.isEmpty() && mList.size() > 0) {
                moveDir(mList.get(0).path);
                result = false;
            } else
                result = super.onKeyDown(keyCode, event);
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    private void setBase() {
        // Falls back to MODE_NORMAL_FILE_UPLOAD when the caller sends no mode; the value is only
        // echoed back in the result.
        mMode = getIntent().getIntExtra(TAG_MODE, MODE_NORMAL_FILE_UPLOAD);
        mComparatorExplorerAsc = new Comparator<FileTypeVO>() {
            // Collator compares by the default locale's rules, so names sort as "apple", "Banana",
            // "cherry" rather than with all uppercase names first as plain String ordering would
            // give.
            private Collator collator = Collator.getInstance();

            @Override
            public int compare(FileTypeVO fileA, FileTypeVO fileB) {
                return collator.compare(fileA.name, fileB.name);
            }
        };
        BASE_NOW_PATH_TITLE = getResources().getString(R.string.now_path) + " ";
    }

    private void setLayout() {
        // 블록 요소 레이아웃
        rlNavView = (RelativeLayout) findViewById(R.id.rl_nav_view);
        // 풋터 컬러
        if (ObrevikPreferences.getInt(this, "obrevikVersion") >= 17) {
            // With a stored version of 17 or above the footer takes the stored color, which must
            // be a string Color.parseColor accepts, such as "#RRGGBB".
            final String obrevikFootSkinColor = ObrevikPreferences.getString(this, "footSkinColor");
            rlNavView.setBackgroundColor(Color.parseColor(obrevikFootSkinColor));
        }

        mbtBack = (Button) findViewById(R.id.btn_explorer_back);
        mbtOk = (Button) findViewById(R.id.btn_explorer_ok);
        mtvPath = (TextView) findViewById(R.id.tv_explorer_list_now_path);
        mlv = (ListView) findViewById(R.id.lv_explorer_list);
        mtvEmpty = (TextView) findViewById(R.id.tv_explorer_list_empty);
    }

    private void setListener() {
        mbtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set here, so the caller receives RESULT_CANCELED.
                finish(); // 끝내기
            }
        });

        mbtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItems(); // 아이템 선택
            }
        });
    }

    // 리스트 출력 (어댑터 생성 및 설정)
    private void setAdapting() {
        // Below the root mList always holds at least the parent entry, so this branch is only
        // reached when the root folder lists nothing visible.
        if (mList == null || mList.isEmpty() || mList.size() == 0) {
            mtvEmpty.setVisibility(View.VISIBLE);
            mlv.setVisibility(View.INVISIBLE);
        } else {
            // Sorting placed the parent entry among the others by name, so this loop finds it by
            // folder type and by the parent path and moves it to index 0. Its name becomes the
            // path without the rootPath text: with root "/storage/emulated/0" and current folder
            // ".../a/b", the row reads "/a".
            final File nowFile = new File(mNowPath);
            final String parentPath = nowFile.getParent();
            final int len = mList.size();
            FileTypeVO file = null;
            String path = null;
            for (int i = 0; i < len; i++) {
                file = mList.get(i);
                path = file.path;
                if (file.type == FILE_TYPE_FOLDER && parentPath.equals(path)) {
                    file.name = path.replaceAll(rootPath, "");
                    file.type = FILE_TYPE_FOLDER;
                    mList.remove(i);
                    mList.add(0, file);
                }
            }

            // A new adapter is made for each folder; it reads mList and mSelectedList directly
            // rather than copies.
            mAdapter = new ExplorerAdapter();
            mlv.setAdapter(mAdapter);
            mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight to an index in mList because the adapter serves
                    // mList unchanged.
                    final File file = new File(mList.get(position).path);
                    // Unreadable folders show a dialog instead of being opened.
                    if (file.isDirectory()) {
                        if (file.canRead())
                            ExplorerActivity.this.moveDir(mList.get(position).path);
                        else
                            showDialogOneButton(getResources().getString(R.string.do_not_open_file));
                    } else {
                        final FileTypeVO nowFile = mList.get(position);
                        // Tapping a file that is already picked unpicks it, and OK stays enabled
                        // only while something is still picked. The return right after the removal
                        // ends the for-each loop before it would go on over the changed list.
                        for (FileTypeVO selected : mSelectedList) {
                            if (selected.path == nowFile.path && selected.extension == nowFile.extension
                                    && selected.name == nowFile.name) {
                                mSelectedList.remove(selected);
                                view.setActivated(false);
                                if (mSelectedList.size() > 0) {
                                    mbtOk.setEnabled(true);
                                } else {
                                    mbtOk.setEnabled(false);
                                }
                                return; // 선택 해제했으면 나간다.
                            }
                        }

                        // The size check applies only when picking; a 12 MB file shows
                        // please_10mb_file and is left unpicked.
                        if (file.length() > MAX_FILE_LENGTH) {
                            showDialogOneButton(getResources().getString(R.string.please_10mb_file));
                        } else {
                            // selectItem adds the entry to mSelectedList; setActivated gives the
                            // highlight that getView restores when rows are recycled.
                            ExplorerActivity.this.selectItem(mList.get(position), view);
                            view.setActivated(true);
                            if (mSelectedList.size() > 0) {
                                mbtOk.setEnabled(true);
                            } else {
                                mbtOk.setEnabled(false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 리스트에서 해당 경로로 이동한다.
     *
     * @param path - 파일 경로
     */
    private void moveDir(String path) {
        // Entering any folder clears the picks and disables OK until a file is picked again.
        mSelectedList = new ArrayList<FileTypeVO>();
        mbtOk.setEnabled(false);
        String nowPath = path;
        mNowPath = path;
        mList = new ArrayList<FileTypeVO>();

        // listFiles returns null when the path is not a readable directory; the listing then holds
        // only the parent entry, if any.
        final File[] listFiles = new File(nowPath).listFiles();
        FileTypeVO folderVO = null; // 폴더 참고 변수

        // The parent entry uses the parent folder if it exists as a directory, otherwise rootPath,
        // so the first row and Back always lead upward or back to the root.
        if (!rootPath.equals(nowPath)) {
            String newPath = new File(nowPath).getParent();
            final File newFile = new File(newPath);
            if (newFile.exists() && newFile.isDirectory()) {
                folderVO = new FileTypeVO(newPath, newPath);
            } else {
                folderVO = new FileTypeVO(rootPath, rootPath);
            }
            folderVO.type = FILE_TYPE_FOLDER;
            mList.add(folderVO);

            // 현재 경로를 타이틀바에 표시
            final String strNowPath = nowPath.replaceAll(rootPath, "");
            // The title shows the path with the rootPath text removed, e.g.
            // "/storage/emulated/0/DCIM" is shown as "/DCIM".
            mtvPath.setText(BASE_NOW_PATH_TITLE + strNowPath);
        } else {
            mtvPath.setText(BASE_NOW_PATH_TITLE + FOLDER_NAME);
        }

        if (listFiles != null) {
            final int len = listFiles.length;
            File file = null;
            String name, fullPath, ext;
            FileTypeVO fileTypeVO = null;
            for (int i = 0; i < len; i++) {
                file = listFiles[i];
                name = file.getName();
                fullPath = file.getPath();
                ext = "";
                // . 으로 시작하는 파일이 있을 경우 노출시키지 않는다.
                if (!name.startsWith(".") && !fullPath.startsWith(".")) {
                    // Folders get a trailing "/" in their name, so "Music" is listed as "Music/",
                    // and keep an empty extension.
                    fileTypeVO = new FileTypeVO(name, fullPath);
                    if (file.isDirectory()) {
                        fileTypeVO.name = name + "/";
                        fileTypeVO.type = FILE_TYPE_FOLDER;
                    } else {
                        int type = FILE_TYPE_ETC; // default : 기타
                        // The extension is the text after the last "." in the file name,
                        // lowercased. For example, "/sdcard/a/Photo.JPEG" gives "jpeg" and
                        // FILE_TYPE_JPG. Without a dot, or with the dot at index 0, the type stays
                        // FILE_TYPE_ETC and the extension stays empty.
                        final int seperatorIdx = name.lastIndexOf(".");
                        if (seperatorIdx > 0) {
                            ext = name.substring(seperatorIdx + 1, name.length()).toLowerCase(Locale.getDefault());
                            // Comparison is on the lowercased extension, so "PDF" matches too; jpg
                            // and jpeg, xls and xlsx, doc and docx, ppt and pptx each share one
                            // code, while "a.tar.gz" yields "gz" and stays FILE_TYPE_ETC.
                            if ("apk".equals(ext)) {
                                type = FILE_TYPE_APK;
                            } else if ("avi".equals(ext)) {
                                type = FILE_TYPE_AVI;
                            } else if ("flv".equals(ext)) {
                                type = FILE_TYPE_FLV;
                            } else if ("mp3".equals(ext)) {
                                type = FILE_TYPE_MP3;
                            } else if ("mp4".equals(ext)) {
                                type = FILE_TYPE_MP4;
                            } else if ("gif".equals(ext)) {
                                type = FILE_TYPE_GIF;
                            } else if ("jpg".equals(ext) || "jpeg".equals(ext)) {
                                type = FILE_TYPE_JPG;
                            } else if ("png".equals(ext)) {
                                type = FILE_TYPE_PNG;
                            } else if ("psd".equals(ext)) {
                                type = FILE_TYPE_PSD;
                            } else if ("pdf".equals(ext)) {
                                type = FILE_TYPE_PDF;
                            } else if ("txt".equals(ext)) {
                                type = FILE_TYPE_TXT;
                            } else if ("xls".equals(ext) || "xlsx".equals(ext)) {
                                type = FILE_TYPE_XLS;
                            } else if ("doc".equals(ext) || "docx".equals(ext)) {
                                type = FILE_TYPE_DOC;
                            } else if ("ppt".equals(ext) || "pptx".equals(ext)) {
                                type = FILE_TYPE_PPT;
                            } else if ("hwp".equals(ext)) {
                                type = FILE_TYPE_HWP;
                            } else if ("html".equals(ext)) {
                                type = FILE_TYPE_HTML;
                            } else if ("zip".equals(ext)) {
                                type = FILE_TYPE_ZIP;
                            }
                        }
                        fileTypeVO.type = type;
                        fileTypeVO.extension = ext;
                    }
                    mList.add(fileTypeVO);
                }
            }
        }
        // Folders and files are mixed in one name order; setAdapting then lifts the parent entry
        // to the top.
        Collections.sort(mList, mComparatorExplorerAsc);
        setAdapting();
    }

    /**
     * On a null entry a dialog is shown and nothing is added; the tap listener always passes an
     * entry taken from mList.
     */
    private void selectItem(FileTypeVO fileTypeVO, View view) {
        if (fileTypeVO == null) {
            showDialogOneButton(getResources().getString(R.string.do_not_open_file));
            return;
        }
        mSelectedList.add(fileTypeVO);
        view.setSelected(true);
    }

    /**
     * 부모 액티비티에게 파일정보를 넘기기 위해 인텐트에 파일정보(파일명, 파일경로) 추가
     */
    private void selectItems() {
        // Four parallel arrays: index i holds the same file in each, in the order the files were
        // picked; types are boxed into Integer[].
        final String[] arrName = new String[mSelectedList.size()];
        final String[] arrPath = new String[mSelectedList.size()];
        final Integer[] arrType = new Integer[mSelectedList.size()];
        final String[] arrExtension = new String[mSelectedList.size()];
        FileTypeVO nowFile = null;
        for (int i = 0; i < mSelectedList.size(); i++) {
            nowFile = mSelectedList.get(i);
            arrName[i] = nowFile.name;
            arrPath[i] = nowFile.path;
            arrType[i] = nowFile.type;
            arrExtension[i] = nowFile.extension;
        }
        // The result is written into the launch intent itself, so the caller also gets back any
        // extras it sent, with TAG_MODE replaced by mMode. With no intent nothing is returned and
        // the activity stays open.
        Intent resultIntent = getIntent();
        if (resultIntent != null) {
            resultIntent.putExtra(TAG_NAME, arrName);
            resultIntent.putExtra(TAG_PATH, arrPath);
            resultIntent.putExtra(TAG_TYPE, arrType);
            resultIntent.putExtra(TAG_EXTENSION, arrExtension);
            resultIntent.putExtra(TAG_MODE, mMode);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Serves the rows of mList, labeling each entry and choosing its icon from the type code.
     */
    public class ExplorerAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public ExplorerAdapter() {
            mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count follows mList, which moveDir replaces before a new adapter is made.
            return mList.size();
        }

        @Override
        public FileTypeVO getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled row already holds its ViewHolder in the tag, so the lookups of the icon
            // and text views run only once per inflated row.
            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.row_explorer_list, parent, false);
                vh.vIcon = convertView.findViewById(R.id.v_row_explorer_list_icon);
                vh.tvPath = (TextView) convertView.findViewById(R.id.tv_row_explorer_list_path);
                convertView.setTag(vh);
            }

            final FileTypeVO note = getItem(position);
            // Recycled rows show the selection of the entry they now hold.
            convertView.setActivated(mSelectedList.contains(note));

            final String nowPath = note.name;
            final String fullPath = note.path;
            final int fileType = note.type;
            String pathText;
            // The parent entry that leads to the root has an empty name after setAdapting, so
            // FOLDER_NAME is shown in its place.
            if (rootPath.equals(fullPath)) {
                pathText = FOLDER_NAME;
            } else {
                pathText = nowPath;
            }
            vh.tvPath.setText(pathText);
            // 파일 종류에 따라서 해당 확장자별 아이콘 이미지로 변경한다.
            int iconResId = R.drawable.ico_extension_etc; // default : 기타
            // Any type code not listed here, FILE_TYPE_ETC included, keeps the etc icon.
            if (fileType == FILE_TYPE_FOLDER) {
                iconResId = R.drawable.ico_extension_folder;
            } else if (fileType == FILE_TYPE_APK) {
                iconResId = R.drawable.ico_extension_apk;
            } else if (fileType == FILE_TYPE_AVI) {
                iconResId = R.drawable.ico_extension_avi;
            } else if (fileType == FILE_TYPE_FLV) {
                iconResId = R.drawable.ico_extension_flv;
            } else if (fileType == FILE_TYPE_MP3) {
                iconResId = R.drawable.ico_extension_mp3;
            } else if (fileType == FILE_TYPE_MP4) {
                iconResId = R.drawable.ico_extension_mp4;
            } else if (fileType == FILE_TYPE_GIF) {
                iconResId = R.drawable.ico_extension_gif;
            } else if (fileType == FILE_TYPE_JPG) {
                iconResId = R.drawable.ico_extension_jpg;
            } else if (fileType == FILE_TYPE_PNG) {
                iconResId = R.drawable.ico_extension_png;
            } else if (fileType == FILE_TYPE_PSD) {
                iconResId = R.drawable.ico_extension_psd;
            } else if (fileType == FILE_TYPE_PDF) {
                iconResId = R.drawable.ico_extension_pdf;
            } else if (fileType == FILE_TYPE_TXT) {
                iconResId = R.drawable.ico_extension_txt;
            } else if (fileType == FILE_TYPE_XLS) {
                iconResId = R.drawable.ico_extension_xls;
            } else if (fileType == FILE_TYPE_DOC) {
                iconResId = R.drawable.ico_extension_doc;
            } else if (fileType == FILE_TYPE_PPT) {
                iconResId = R.drawable.ico_extension_ppt;
            } else if (fileType == FILE_TYPE_HWP) {
                iconResId = R.drawable.ico_extension_hwp;
            } else if (fileType == FILE_TYPE_HTML) {
                iconResId = R.drawable.ico_extension_html;
            } else if (fileType == FILE_TYPE_ZIP) {
                iconResId = R.drawable.ico_extension_zip;
            }
            vh.vIcon.setBackgroundResource(iconResId);

            return convertView;
        }

        /**
         * The type Explorer Adapter view holder.
         */
        private class ViewHolder {
            /**
             * Cached child views of one row, so getView need not search the row again on reuse.
             */
            private View vIcon = null;
            private TextView tvPath = null;
        }
    }
}
