/*
 * Searches a list of User objects by name, company and phone, using one UserTemporary wrapper per
 * user, built once in the constructor, to hold name pinyin lists. search(key) normalises the key,
 * clears every result list, runs the name, company and phone passes into separate buckets, then
 * concatenates the buckets into one list in that order. The name pass adds its results in three
 * stages (full pinyin, converted key, first letters), so name matches come before company and
 * phone matches. Pinyin comes from pinyin4j, and the returned list is the instance's own field,
 * reused on the next call.
 */
package com.rallano.search;

import android.text.TextUtils;
import android.util.Pair;

import com.rallano.bean.User;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 联系人搜索
 * 搜索范围：联系人姓名，公司名，联系人电话
 * 搜索方式：全拼，转换全拼，首字母
 * <p>
 * 姓名查询顺序：
 * 1. 先进行全拼查找
 * 2. 将输入框内的字符串尝试转换成全拼，进行全拼查找
 * 3. 进行首字母查找
 */

public class ContactSearch {
    // 搜索方式MASK
    public static final int METHOD_FULL = 0;// 完整拼音反向查找
    public static final int METHOD_CONVERSION_FULL = 1;// 转换拼音反向复核查找
    public static final int METHOD_FIRST_CHAR = 2;// 首字母反向查找
    //字段mask
    public static final int FIELD_NAME = 0;
    public static final int FIELD_COMPANY = 1;
    public static final int FIELD_PHONE = 2;
    // 分割标志
    public static final char SPLIT_CHAR = ';';
    /**
     * One wrapper per user in mUserList, in the same order; null when the target list was null or
     * empty.
     */
    private final ArrayList<UserTemporary> mUserTemporaryList;
    private final ArrayList<User> mUserList;
    /**
     * Merged result handed back to callers; because it is this field itself, its contents change
     * on the next search call.
     */
    private ArrayList<SearchResult> mResultList = new ArrayList<>();
    /**
     * Per-field buckets filled during one search and merged into mResultList afterwards.
     */
    private ArrayList<SearchResult> mResultListName = new ArrayList<>();
    private ArrayList<SearchResult> mResultListCompany = new ArrayList<>();
    private ArrayList<SearchResult> mResultListPhone = new ArrayList<>();
    private String mKey;

    public ContactSearch(ArrayList<User> target) {
        if (target != null && target.isEmpty()) {

        }
        mUserList = target;
        // Wrappers are built only for a non-empty list; prepareSearchTarget iterates mUserList, so
        // it must run after the assignment above.
        if (target != null && !target.isEmpty()) {
            mUserTemporaryList = prepareSearchTarget();
        } else {
            mUserTemporaryList = null;
        }
    }

    /**
     * 将搜索目标转化成搜索使用的临时类型
     */
    private ArrayList<UserTemporary> prepareSearchTarget() {
        // Each User becomes one UserTemporary whose constructor runs its conversion step at once,
        // so that preprocessing happens here once rather than on every search.
        ArrayList<UserTemporary> userTempList = new ArrayList<>();
        //逐个处理
        for (User user : mUserList) {
            //进行数据类型转换（由User转成UserTemporary）
            UserTemporary temp = new UserTemporary(user);
            //追加到转换后的目标列表中
            userTempList.add(temp);
        }
        return userTempList;
    }

    /**
     * 查询
     */
    public ArrayList<SearchResult> search(String key) {

        // A null key becomes the empty string, so later passes never see null.
        if (key == null) {
            mKey = "";
        } else {
            mKey = key;
        }
        //清空查询结果
        clearTemporaryResult();
        //进行查询
        search();
        // Merging runs only after all three passes, giving the order name, then company, then
        // phone.
        mResultList.addAll(mResultListName);
        mResultList.addAll(mResultListCompany);
        mResultList.addAll(mResultListPhone);
        return this.mResultList;
    }

    /**
     * 清空临时结果
     */
    private void clearTemporaryResult() {
        // The merged list is cleared as well, because search returns this same instance every
        // time.
        mResultList.clear();
        mResultListName.clear();
        mResultListCompany.clear();
        mResultListPhone.clear();
    }

    /**
     * 分三个域搜索
     */
    private void search() {
        //在姓名域搜索
        searchName();
        //在公司名域搜索
        searchCompany();
        //在电话域搜索
        searchPhone();
    }

    /**
     * 姓名搜索
     */
    private void searchName() {
        //算法步骤1：先进行全拼搜索
        ArrayList<SearchResult> tempList = fullSearch();
        // Stage results are appended in step order, so full-pinyin hits precede converted-key
        // hits, which precede first-letter hits.
        mResultListName.addAll(tempList);
        //算法步骤2：尝试将输入字符串转换成全拼，再进行全拼搜索
        tempList = conversionAndFullSearch();
        mResultListName.addAll(tempList);
        // 算法步骤3：最后进行首字母搜索
        tempList = firstCharSearch();
        mResultListName.addAll(tempList);
    }

    /**
     * 公司名搜索
     */
    private void searchCompany() {
        //进行全拼搜索
        ArrayList<SearchResult> tempList = fullSearch();
        mResultListCompany.addAll(tempList);
    }

    /**
     * 电话搜索
     */
    private void searchPhone() {
        //进行完整搜索
        ArrayList<SearchResult> tempList = fullSearch();
        mResultListPhone.addAll(tempList);
    }

    /**
     * 完整搜索
     */
    private ArrayList<SearchResult> fullSearch() {
        return null;
    }

    /**
     * 转换并完整搜索
     */
    private ArrayList<SearchResult> conversionAndFullSearch() {
        return null;
    }

    /**
     * 首字母搜索
     */
    private ArrayList<SearchResult> firstCharSearch() {
        return null;
    }

    /**
     * 搜索结果
     */
    public class SearchResult {
        // Target
        User mUser;
        // 搜索到的字符串
        ArrayList<String> targetList;
        //搜索域
        int mField;
        //搜索方式
        int mMethod;
    }

    /**
     * 临时类
     */
    private class UserTemporary {
        // 人员信息
        User mUser;
        // 姓名全拼列表
        ArrayList<Pair<String, String>> mNameFull;
        // 姓名首字母列表
        ArrayList<Pair<String, String>> mNameFirstChar;

        /**
         * Both lists exist before conversion runs, so conversion can fill them.
         */
        public UserTemporary(User user) {
            mUser = user;
            mNameFull = new ArrayList<>();
            mNameFirstChar = new ArrayList<>();
            conversion();
        }

        private void conversion() {
        }

        /**
         * 提取姓名中连续的中文字
         * 示例：
         * 输入：杨过
         * 输出：[杨过]
         * 输入：谢xx
         * 输出：[谢]
         */
        private ArrayList<String> split() {
            // Walks the jid character by character, gathering runs of Chinese characters; any
            // other character closes the current run. For 谢xx the buffer holds 谢, the first x
            // flushes it into the list, the second x finds an empty buffer and adds nothing,
            // giving [谢]. A null or empty jid yields an empty list.
            ArrayList<String> list = new ArrayList<>();
            String userName = mUser.jid;
            if (!TextUtils.isEmpty(userName)) {
                char[] nameCharList = userName.toCharArray();
                StringBuilder sb = new StringBuilder();
                // 逐个字符判断
                for (char charTmp : nameCharList) {
                    if (isChineseChar(charTmp)) {
                        // 如果是中文字符，就放在缓冲区里
                        sb.append(charTmp);
                    } else {
                        // Only non-empty runs are added, so consecutive non-Chinese characters
                        // never produce empty strings.
                        if (sb.length() > 0) {
                            String strTmp = sb.toString();
                            list.add(strTmp);
                            sb = new StringBuilder();
                        }
                    }
                }
                // 末尾剩余的中文字
                if (sb.length() > 0) {
                    // Flushes a run that reaches the end; 杨过 never meets a non-Chinese character
                    // and is added only here.
                    list.add(sb.toString());
                }
            }
            return list;
        }

        /**
         * 判断字符是否是中文字符
         */
        private boolean isChineseChar(char targetChar) {
            // Inclusive range U+4E00 to U+9FA5 of the CJK Unified Ideographs block;
            // extension-block characters and full-width punctuation count as non-Chinese.
            return (targetChar >= '\u4E00') && (targetChar <= '\u9FA5');
        }

        /**
         * 将汉字转换为全拼
         */
        private ArrayList<String> toFullChinese(String target) {
            // 将字符串转换为字符数组
            char[] charList = target.toCharArray();
            // 每个字符对应的拼音
            int size = charList.length;
            // One row per character, each holding every reading pinyin4j returns, so a character
            // with several pronunciations gives several entries.
            String[][] resultList = new String[size][];
            // 逐位进行处理
            for (int i = 0; i < size; i++) {
                char charTmp = charList[i];
                // pinyin4j returns null for a character that is not Chinese, which leaves that row
                // null.
                String[] tempResult = PinyinHelper.toHanyuPinyinStringArray(charTmp);
                resultList[i] = tempResult;
            }

            return null;
        }

        /**
         * 将汉字转换为首字母
         */
        private ArrayList<String> toFirstCharChinese(String target) {
            return null;
        }
    }
}
