/*
 * Picks a compression level for a transfer, where 0 means none and higher means stronger, from the
 * file's extension, the direction and a rate. Files ending in .rar, .zip, .gz or .gzip (any case)
 * always get 0. A null fileName throws NullPointerException at the first extension check.
 */
package cn.net.dalnenex.applet.trans.client.beans;

/**
 * 压缩等级 压缩等级0代表不压缩,压缩等级越大,压缩算法越复杂,压缩率越大.
 * 
 */
public class CompressionInfo
{

    public static int getProperCompressLevel(String fileName,
            boolean isUpload, double rate)
    {

        // 已经压缩的文件直接返回0

        if (fileName.toLowerCase().endsWith(".rar"))
        {
            return 0;
        }
        if (fileName.toLowerCase().endsWith(".zip"))
        {
            return 0;
        }
        if (fileName.toLowerCase().endsWith(".gz"))
        {
            return 0;
        }
        if (fileName.toLowerCase().endsWith(".gzip"))
        {
            return 0;
        }
        // RATE_BASE is 1048576, so an upload at a rate of 3145728 is not below 2097152 but is
        // below 5242880 and gets level 5.
        long RATE_BASE = 1024 * 1024l;
        if (isUpload)
        {

            if (rate < 2 * RATE_BASE)
            {
                return 9;
            }
            else if (rate < 2.5 * 2 * RATE_BASE)
            {
                return 5;
            }
        }
        else
        {

            if (rate < 1 * RATE_BASE)
            {
                return 7;
            }
            else if (rate < 2 * 2 * RATE_BASE)
            {
                return 3;
            }
        }
        // A rate at or above the upper bound for its direction falls through to 0: 5242880 for
        // uploads, 4194304 for downloads.
        return 0;
    }

}
