package com.torrilix.coreapi;

import java.util.List;

import org.json.JSONObject;

/**
 * <p><b>This is the CoreApiHelper class for Multipart POST call</b></p>
 */
public class CoreHelper
{
    /**
     * <b>This method converts list of files to json obj for parsing</b><br>
     *
     * @param multipartList list of multipart file
     * @return Json Obj
     * @throws Exception
     */
    public static JSONObject addMultipartFile(List<MultipartCoreModel> multipartList) throws Exception
    {
        ApiLogger.debug("[CoreApiHelper addMultipartFile]");
        JSONObject jResult = new JSONObject();
        String key = "";
        String type = "data-file";
        String value = "";
        String fileName = "";
        String filePath = "";
        for (MultipartCoreModel multipartFileList : multipartList)
        {
            key = multipartFileList.getkey();
            fileName = multipartFileList.getFileName();
            filePath = multipartFileList.getFilePath();
            value = fileName + "," + filePath + ",";
            jResult.put(type, key + "," + value);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] key : " + key);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] fileName : " + fileName);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] filePath : " + filePath);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] type : " + type);
        }
        return jResult;
    }

    /**
     * <b>This method converts list of text to json obj for parsing</b><br>
     *
     * @param multipartList_1 list of multipart text
     * @return Json Obj
     * @throws Exception
     */
    public static JSONObject addMultipartText(List<MultipartCoreModel> multipartList_1) throws Exception
    {
        ApiLogger.debug("[CoreApiHelper addMultipartText]");
        JSONObject jResult = new JSONObject();
        String key = "";
        String type = "data-text";
        String value = "";
        for (MultipartCoreModel multipartTextList : multipartList_1)
        {
            key = multipartTextList.getkey();
            value = multipartTextList.getValue();
            jResult.put(type, key + "," + value);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] key : " + key);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] value : " + value);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] type : " + type);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] jResult :" + jResult.toString());
        }
        return jResult;
    }

    /**
     * <b>This method converts list of text & list of files to json obj for parsing</b><br>
     *
     * @param multipartList_2 list of multipart text
     * @param multipartList_3 list of multipart file
     * @return Json Obj
     * @throws Exception
     */
    public static JSONObject addMultipartCombination(List<MultipartCoreModel> multipartList_2, List<MultipartCoreModel> multipartList_3) throws Exception
    {
        JSONObject jResult = new JSONObject();

        String key = "";
        String filetype = "data-file";
        String texttype = "data-text";
        String value = "";
        String fileName = "";
        String filePath = "";

        for (MultipartCoreModel mCoreListtext : multipartList_2)
        {
            key = mCoreListtext.getkey();
            value = mCoreListtext.getValue();
            jResult.put(texttype, key + "," + value);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] key : " + key);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] value : " + value);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] type : " + texttype);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] jResult :" + jResult.toString());
        }

        for (MultipartCoreModel mCoreList : multipartList_3)
        {
            key = mCoreList.getkey();
            fileName = mCoreList.getFileName();
            filePath = mCoreList.getFilePath();
            value = fileName + "," + filePath + ",";
            jResult.put(filetype, key + "," + value);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] key : " + key);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] fileName : " + fileName);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] filePath : " + filePath);
            ApiLogger.debug("[CoreApiHelper addMultipartFile] type : " + filetype);
        }
        return jResult;
    }
}
