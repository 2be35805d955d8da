/*
 * Holds one multipart form part: either a text part built from a key and value, or a file part
 * whose name and path sit in a nested MultipartFileMap. The constructor used picks the kind, and
 * getFileName and getFilePath read through fileMap, so they need an instance built with the
 * three-argument constructor or given a map through setFileMap.
 */
package com.torrilix.coreapi;

/**
 * <b>This is the CoreApiModel class for Multipart POST call</b><br>
 * <p>This class contains the KEY, VALUE,FILE NAME,FILE PATH mapping used in CoreApiHelper class for Multipart Post Http
 * Call</p>
 */
public class MultipartCoreModel
{
    protected String key;
    protected String value;
    /**
     * Null for text parts; set only by the file constructor or setFileMap.
     */
    protected MultipartFileMap<String, String> fileMap;

    public MultipartCoreModel(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public MultipartCoreModel(String key, String fileName, String filePath)
    {
        this.key = key;
        fileMap = new MultipartFileMap<String, String>(fileName, filePath);
    }

    public String getkey()
    {
        return key;
    }

    public void setkey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public MultipartFileMap<String, String> getFileMap()
    {
        return fileMap;
    }

    public void setFileMap(MultipartFileMap<String, String> fileMap)
    {
        this.fileMap = fileMap;
    }

    /**
     * Throws NullPointerException when fileMap is null, as for a part made with the two-argument
     * constructor.
     */
    public String getFileName()
    {
        return fileMap.getFileName();

    }

    public String getFilePath()
    {
        return fileMap.getFilePath();
    }

    protected class MultipartFileMap<K, V>
    {

        protected K fileName;
        protected V filePath;

        public MultipartFileMap(K fileName, V filePath)
        {
            this.fileName = fileName;
            this.filePath = filePath;
        }

        public K getFileName()
        {
            return fileName;
        }

        public void setFileName(K fileName)
        {
            this.fileName = fileName;
        }

        public V getFilePath()
        {
            return filePath;
        }

        public void setFilePath(V filePath)
        {
            this.filePath = filePath;
        }
    }
}
