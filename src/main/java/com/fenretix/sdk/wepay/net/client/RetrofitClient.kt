/*
 * Wraps a Retrofit and OkHttp client so that every request body is stamped, signed and encrypted
 * before it leaves, and every encrypted response is decrypted and checked before Retrofit converts
 * it. The interceptor runs in a fixed order: getRequest adds identity headers, getRequestStr adds
 * identity fields and builds a key-ordered value string with sortValue, encrypt hashes it, may
 * RSA-sign it, then AES-encrypts the JSON and RSA-wraps the AES key into a header; getResponse
 * reverses this for responses. Keys are cached lazily in the static Constants, and mContext must
 * be set through create(context, api) before any key has to be loaded from disk or assets.
 */
package com.fenretix.sdk.wepay.net.client

import a.a.a.a.a.b.Base64Util
import a.a.a.a.b.Constants
import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.fenretix.crypt.core.CryptService
import com.fenretix.crypt.core.java.utils.Base64
import com.fenretix.crypt.core.java.utils.Md5Util
import com.fenretix.crypt.sdk.CryptManager
import com.fenretix.sdk.wepay.net.bean.RequestInfoBean
import com.fenretix.sdk.wepay.net.exception.ResultException
import com.fenretix.sdk.wepay.net.exception.UnknowException
import com.fenretix.sdk.wepay.net.factory.CustomGsonConverterFactory
import com.fenretix.sdk.wepay.net.factory.CustomGsonRequestBodyConverter
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.Key
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.X509EncodedKeySpec
import java.util.TreeSet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit

/**
 * 描述：retrofit 网络请求服务类
 */
class RetrofitClient {

    /**
     * Set only by create(context, api). It is read by getPrivateKey for the Android ID and by
     * rsaPubKey for assets, so loading a key before the first such call fails on the uninitialized
     * lateinit.
     */
    private lateinit var mContext: Context

    /**
     * Built once in the constructor and used only by create(api); create(context, api) builds a
     * separate Retrofit on every call.
     */
    private val mRetrofit: Retrofit

    /**
     * Only getInstance calls this, and it reads requestInfoBean immediately, so BASE_URL and the
     * timeouts must be set on the companion's requestInfoBean before the first getInstance.
     */
    private constructor() {
        val builder = Retrofit.Builder()
        mRetrofit = builder.client(buildOkHttpClient())
            .baseUrl(requestInfoBean.BASE_URL)
            .addConverterFactory(CustomGsonConverterFactory.create())
            .callbackExecutor(Executors.newCachedThreadPool())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
    }

    /**
     * Overwrites the shared mContext on every call, so key loading in all later requests uses the
     * most recent context.
     */
    fun <T> create(context: Context, api: Class<T>): T {
        mContext = context
        return createRetrofitInstance(context).create(api)
    }

    fun <T> create(api: Class<T>): T {
        return mRetrofit.create(api)
    }

    private fun buildLogInterceptor(): Interceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY logs full request and response bodies; with DEBUG off nothing is logged.
        loggingInterceptor.level = if (requestInfoBean.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return loggingInterceptor
    }

    private val mHttpInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            request = getRequest(request)
            // Copies the body into a buffer so it can be read as text without consuming the
            // request; with no body the text is empty.
            val source = Buffer()
            if (request.body() != null) {
                request.body()!!.writeTo(source)
            }
            val requestOrig = source.readString(Charset.defaultCharset())
            val start = System.currentTimeMillis()
            request = getRequestStr(request, requestOrig)
            LogUtil.d("发送网络请求需要的时间" + (System.currentTimeMillis() - start))
            // The logging interceptor was added after this one, so it sees the encrypted request
            // and the still-encrypted response.
            val resBuff = chain.proceed(request)
            return getResponse(resBuff)
        }
    }

    private fun buildOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(requestInfoBean.DEFUALT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(requestInfoBean.READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(requestInfoBean.WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .addInterceptor(mHttpInterceptor)
            .addInterceptor(buildLogInterceptor())
        return builder.build()
    }

    /**
     * Builds the same client configuration as the no-argument overload.
     */
    private fun buildOkHttpClient(context: Context): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(requestInfoBean.DEFUALT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(requestInfoBean.READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(requestInfoBean.WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .addInterceptor(mHttpInterceptor)
            .addInterceptor(buildLogInterceptor())
        return builder.build()
    }

    /**
     * Each call creates a new OkHttpClient and a new cached thread pool for callbacks.
     */
    private fun createRetrofitInstance(context: Context): Retrofit {
        val builder = Retrofit.Builder()
        return builder.client(buildOkHttpClient(context))
            .baseUrl(requestInfoBean.BASE_URL)
            .addConverterFactory(CustomGsonConverterFactory.create())
            .callbackExecutor(Executors.newCachedThreadPool())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
    }

    /**
     * requestOrig here is the sorted value string from getRequestStr, not the raw body. Its
     * SHA-256 string becomes "hmac", RSA-signed only when "isEncryption" is true; the whole JSON
     * is then AES-encrypted under a fresh key, that key is RSA-encrypted with the server public
     * key into the encryptKey header, and the body is replaced while keeping the HTTP method.
     */
    private fun encrypt(
        request: Request,
        requestOrig: String,
        jsonObject: JSONObject
    ): Request {
        val start = System.currentTimeMillis()
        // Missing or non-boolean values read as false, and in that case "isEncryption" stays in
        // the encrypted JSON, though it is left out of the signed string either way.
        val isEncryption = jsonObject.getBooleanValue("isEncryption")
        var jsonHmac = SHA256Utils.getSHA256StrJava(requestOrig)
        var privateKey = ""
        if (isEncryption) {
            privateKey = Constants.privateKey
            if (TextUtils.isEmpty(privateKey)) {
                // Loaded once and cached in Constants, so later requests reuse it, and getResponse
                // also relies on it to unwrap response keys.
                privateKey = getPrivateKey(Constants.certificatePath)
                Constants.privateKey = privateKey
            }
            jsonHmac = sign(jsonHmac.toByteArray(Charset.defaultCharset()), privateKey)
            jsonObject.remove("isEncryption")
        }
        jsonObject["hmac"] = jsonHmac
        LogUtil.d(jsonObject.toString())
        val bodyRequest = CryptManager.getStandard()
        val aesKey = bodyRequest.getAesKey()
        val dataStr = bodyRequest.encrypt(jsonObject.toString(), aesKey, CryptService.AES)
        // Filled lazily from the asset certificate; if that yields an empty string it is reloaded
        // on the next request.
        if (TextUtils.isEmpty(Constants.rsaPublicKey)) Constants.rsaPublicKey = rsaPubKey
        val encryptKey: String = bodyRequest.encrypt(aesKey, Constants.rsaPublicKey, CryptService.RSA)
        val requestBody =
            RequestBody.create(CustomGsonRequestBodyConverter.MEDIA_TYPE, dataStr)
        val builder = request.newBuilder()
        builder.header(DECRYPT_KEY, getValueEncoded(encryptKey))
        builder.method(request.method(), requestBody)
        LogUtil.d("加密需要的时间" + (System.currentTimeMillis() - start))
        return builder.build()
    }

    /**
     * 获取私钥
     */
    @Throws(Exception::class)
    private fun getPrivateKey(filePath: String): String {
        // The keystore password is an MD5 string built from a fixed prefix plus this device's
        // Android ID, and the same characters are used to load the store and to read the key
        // entry.
        val fileInput = FileInputStream(filePath)
        var keyString = ""
        val keyStore = KeyStore.getInstance("PKCS12")
        val chars =
            Md5Util.getMD5("samplepay-sdk-wallet_" + SystemUtils.getAndroidId(mContext)).toCharArray()
        keyStore.load(fileInput, chars)
        fileInput.close()
        // 取keystore中的第一个alias
        val elements = keyStore.aliases()
        var alias = ""
        if (elements.hasMoreElements()) {
            alias = elements.nextElement()
        }
        // An empty keystore leaves alias empty, getKey then gives null and the cast to PrivateKey
        // throws.
        val key = keyStore.getKey(alias, chars)
        keyString = getKeyString(key as PrivateKey)
        return keyString
    }

    /**
     * 返回请求属性
     *
     * @param original Request原始对象
     */
    private fun getRequest(original: Request): Request {
        // addHeader appends, so a header already present on the original request is sent twice.
        val requestBuilder = original.newBuilder()
        requestBuilder.addHeader("merchantId", Constants.merchantId)
        requestBuilder.addHeader("walletId", Constants.walletId)
        requestBuilder.addHeader("deviceNo", Constants.deviceNo)
        requestBuilder.addHeader("requestId", Constants.requestId)
        requestBuilder.addHeader("Accept-Language", "zh_CN")
        requestBuilder.method(original.method(), original.body())
        return requestBuilder.build()
    }

    /**
     * 返回请求属性
     *
     * @param original Request原始对象
     */
    private fun getRequestStr(original: Request, requestOrig: String): Request {
        // Identity fields and "isRoot" (as the string "true" or "false") overwrite any same-named
        // body keys. A body that fails to parse or sort is sent unencrypted with only the headers
        // added, while a failure inside encrypt is rethrown as IOException so the call fails.
        val jsonObject: JSONObject
        val sortedValue: String
        try {
            jsonObject = JSON.parseObject(requestOrig)
            jsonObject["walletId"] = Constants.walletId
            jsonObject["deviceNo"] = Constants.deviceNo
            jsonObject["merchantId"] = Constants.merchantId
            jsonObject["isRoot"] = if (isRoot) "true" else "false"
            // A true "isDownloadStore" sends the header-stamped original body unchanged; removing
            // the key only touches the parsed copy.
            if (jsonObject.getBooleanValue("isDownloadStore")) {
                jsonObject.remove("isDownloadStore")
                return original
            }
            // TreeSet orders keys lexicographically, and both sides must use the same order for
            // the hmac to match.
            val set = TreeSet<String>()
            for (key in jsonObject.keys) {
                if ("isEncryption" != key) {
                    set.add(key)
                }
            }
            sortedValue = sortValue(jsonObject, set)
        } catch (e: Exception) {
            return original
        }
        return try {
            encrypt(original, sortedValue, jsonObject)
        } catch (e: Exception) {
            throw IOException(e)
        }
    }

    /**
     * Unlike getRequestStr it keeps every key, including "isEncryption", of the nested object.
     */
    private fun isJSON(obj: JSONObject): String {
        val set = TreeSet<String>()
        for (key in obj.keys) {
            set.add(key)
        }
        return sortValue(obj, set)
    }

    /**
     * 返回响应属性
     *
     * @param resBuff 原始响应
     */
    @Throws(IOException::class)
    private fun getResponse(resBuff: Response): Response {
        val start = System.currentTimeMillis()
        val url = resBuff.request().url()
        //将返回的h5页面上报，定为业务异常
        val list = url.pathSegments()
        // A response whose URL path contains both "error" and "page" segments is turned into an
        // UnknowException carrying the status code.
        if (list.contains("error") && list.contains("page")) {
            val errMsg = String.format("<-- http %d message: %s", resBuff.code(), "error page")
            throw UnknowException(errMsg)
        }
        // Only responses carrying the encryptKey header are decrypted; all others pass through
        // untouched.
        var aesKey = resBuff.header(DECRYPT_KEY)
        if (aesKey == null) aesKey = ""
        var res = resBuff
        if (!TextUtils.isEmpty(aesKey)) {
            try {
                val decryptBuilder = CryptManager.getStandard()
                val body = resBuff.body()
                // Needs Constants.privateKey, which encrypt loads only after a request flagged
                // with "isEncryption" has been sent.
                aesKey = decryptBuilder.decrypt(aesKey, Constants.privateKey, CryptService.RSA, 2)
                // string() consumes the body, which is why a new ResponseBody holding the
                // decrypted text replaces it below.
                val dataStr = JSONObject.parseObject(body!!.string()).getString("data")
                val dataStrDecode = decryptBuilder.decrypt(dataStr, aesKey, CryptService.AES)
                val requestTime = System.currentTimeMillis()
                val jsonObject = JSON.parseObject(dataStrDecode)
                val jsonHmac = jsonObject.getString("hmac")
                if (!TextUtils.isEmpty(jsonHmac)) {
                    jsonObject.remove("hmac")
                    val set = TreeSet<String>()
                    for (key in jsonObject.keys) {
                        set.add(key)
                    }
                    // The server's hmac is checked over all remaining keys with no exclusions,
                    // hashed the same way as outgoing requests.
                    val sha256: String = SHA256Utils.getSHA256StrJava(sortValue(jsonObject, set))
                    val isVerifyData = verify(
                        sha256.toByteArray(Charset.defaultCharset()),
                        Constants.rsaPublicKey,
                        jsonHmac
                    )
                    LogUtil.d("验签需要的时间" + (System.currentTimeMillis() - requestTime))
                    if (!isVerifyData) {
                        throw ResultException("0", "验签失败")
                    }
                } else {
                    // An encrypted answer always carries the server's signature.
                    throw ResultException("0", "验签失败")
                }
                val responseBody = ResponseBody.create(body.contentType(), dataStrDecode)
                val builder = resBuff.newBuilder()
                res = builder.body(responseBody).build()
                LogUtil.d("解密需要的时间" + (System.currentTimeMillis() - start))
            } catch (e: Throwable) {
                // Signature failures keep code "0"; any other decryption or parsing error becomes
                // code "1".
                if (e is ResultException) {
                    throw e
                } else {
                    throw ResultException("1", "解密失败")
                }
            }
        }
        return res
    }

    /**
     * 按key顺序拼接各值，用于计算hmac
     */
    private fun sortValue(obj: JSONObject, set: TreeSet<String>): String {
        // Each scalar is appended followed by "#", except that null (appended as "null") and empty
        // strings get no "#". For example, {"b":"x","a":1,"c":""} gives keys a,b,c and the string
        // "1#x#".
        val stringBuffer = StringBuffer()
        for (key in set) {
            val value = obj[key]
            // A nested object contributes its own sorted values, then "#" only when those values
            // are non-empty.
            if (value is JSONObject) {
                stringBuffer.append(isJSON(value))
                if (!TextUtils.isEmpty(isJSON(value))) stringBuffer.append("#")
            } else if (value is JSONArray) {
                // Object elements are appended with no separator. Scalar elements always get "#",
                // because the check tests the array itself, so ["",2] yields "#2#".
                if (value.size > 0) {
                    for (i in 0 until value.size) {
                        if (value[i] is JSONObject) {
                            val jsonObject = value.getJSONObject(i)
                            stringBuffer.append(isJSON(jsonObject))
                        } else {
                            stringBuffer.append(value[i])
                            if (value != null && "" != value) {
                                stringBuffer.append("#")
                            }
                        }
                    }
                }
            } else {
                stringBuffer.append(value)
                if (value != null && "" != value) {
                    stringBuffer.append("#")
                }
            }
        }
        return stringBuffer.toString()
    }

    /**
     * 描述：rsa加签
     *
     * @param content
     * @param privateKey
     * @return String
     */
    @Throws(Exception::class)
    private fun sign(content: ByteArray, privateKey: String?): String {
        // Expects the Base64 of a PKCS#8-encoded key, which is what getKeyString produces from
        // getPrivateKey's key.
        val buffer = Base64Util.decode(privateKey)
        val keySpec = PKCS8EncodedKeySpec(buffer)
        val keyFactory = KeyFactory.getInstance("RSA")
        val privateK = keyFactory.generatePrivate(keySpec)
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initSign(privateK)
        signature.update(content)
        val sign = signature.sign()
        return Base64Util.encode(sign)
    }

    /**
     * 描述：rsa验签名检查
     *
     * @param content
     * @param publicKey
     * @param sign
     * @return boolean
     */
    private fun verify(content: ByteArray, publicKey: String?, sign: String?): Boolean {
        // Expects the Base64 of an X.509 SubjectPublicKeyInfo, as getKeyString produces from the
        // certificate's public key.
        val buffer = Base64Util.decode(publicKey)
        val keyFactory = KeyFactory.getInstance("RSA")
        val keySpec = X509EncodedKeySpec(buffer)
        val publicK = keyFactory.generatePublic(keySpec)
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initVerify(publicK)
        signature.update(content)
        val bsign: ByteArray = Base64Util.decode(sign)
        return signature.verify(bsign)
    }

    /**
     * 描述：RSA公钥获取
     *
     * @return String
     */
    private val rsaPubKey: String
        get() {
            try {
                val assetManager = mContext.assets
                // The certificate asset is named after the merchant ID, with a fixed fallback file
                // when no merchant ID is set.
                val pubPath =
                    if (TextUtils.isEmpty(Constants.merchantId)) "120140417.cer" else Constants.merchantId + ".cer"
                val `is` = assetManager.open(pubPath)
                // available() is taken as the full asset size and filled with a single read.
                val buff = ByteArray(`is`.available())
                `is`.read(buff)
                try {
                    val ca = CertificateFactory.getInstance("X.509").generateCertificate(buff.inputStream()) as X509Certificate
                    val publicKey = ca.publicKey
                    return getKeyString(publicKey)
                } catch (e: CertificateException) {
                    // A malformed certificate is only logged and gives an empty key, while any
                    // other failure, such as a missing asset, is thrown as
                    // ExceptionInInitializerError.
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                throw ExceptionInInitializerError("获取证书失败")
            }
            return ""
        }

    /**
     * 获取Key字符串
     *
     * @param key 公钥或私钥
     * @return Base64编码的Key字符串
     */
    private fun getKeyString(key: Key): String {
        val keyBytes = key.encoded
        val encodeBytes = Base64.encodeBase64(keyBytes)
        return String(encodeBytes, Charsets.UTF_8)
    }

    /**
     * 根据FLAVOR返回环境类型
     */
    private fun getType(): Int {
        // Unrecognised flavors fall back to 3, the same as "pro".
        return when (requestInfoBean.FLAVOR) {
            "pro" -> 3
            "qa" -> 2
            "qasunmi" -> 2
            "local" -> 1
            "dev" -> 1
            else -> 3
        }
    }

    /**
     * Checked afresh on every read, running a shell process for each su binary that exists.
     */
    val isRoot: Boolean
        get() {
            if (File("/system/bin/su").exists() && isCanExecute("/system/bin/su")) return true
            return File("/system/xbin/su").exists() && isCanExecute("/system/xbin/su")
        }

    /**
     * 通过ls -l的权限位判断文件是否可执行
     */
    private fun isCanExecute(filePath: String): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec("ls -l $filePath")
            val indicator = BufferedReader(InputStreamReader(process.inputStream))
                .readLine()
            if (indicator != null && indicator.length >= 4) {
                // In ls -l output such as "-rwsr-xr-x", index 3 is the owner execute bit, so 's'
                // (setuid) or 'x' counts as executable.
                val ownerExecuteChar = indicator[3]
                ownerExecuteChar == 's' || ownerExecuteChar == 'x'
            } else {
                false
            }
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            process?.destroy()
        }
    }

    companion object {
        const val TOKENID = "tokenId"
        const val ACCEPT = "Accept"
        val ACCEPT_LANGUAGE = "Accept-Language"
        private var INSTANCE: RetrofitClient? = null
        var TOKEN_ID: String? = ""
        var MD5KEY: String? = ""
        var APPNAME = "sampleapp"
        val UNIQUE_DEVICEID = "uniqueDeviceId"
        val CLIENTID = "member"
        val DOMIAN = "CONSUMERFINANCE"
        val HOLDER_CODE = "holdercode"
        val MACHINE_NUM = "machineNum"
        /**
         * The same header name carries the wrapped AES key on requests and signals an encrypted
         * body on responses.
         */
        private val DECRYPT_KEY = "encryptKey"
        var API_VERSION = ""
        /**
         * Read by the constructor, the client builders, the log level and getType, so replacing it
         * affects only clients built afterwards.
         */
        var requestInfoBean: RequestInfoBean = RequestInfoBean()
        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): RetrofitClient {
            if (INSTANCE == null) {
                synchronized(RetrofitClient::class.java) { INSTANCE = RetrofitClient() }
            }
            return INSTANCE!!
        }

        @Throws(UnsupportedEncodingException::class)
        fun getValueEncoded(value: String?): String {
            // A null value is sent as the literal text "null". Newlines are removed first, so
            // line-wrapped Base64 stays plain.
            var res = value ?: return "null"
            res = res.replace("\n", "")
            val length = res.length
            for (i in 0 until length) {
                // One control or non-ASCII character makes the whole string URL-encoded. For
                // example, "ab\r" becomes "ab%0D", and any "+" or "/" in it is encoded too.
                if (res[i].toInt() <= 0x1F || res[i].toInt() >= 0x7F) {
                    res = URLEncoder.encode(res, "UTF-8")
                    break
                }
            }
            return res
        }
    }

    private val CERT_ALIAS: String = "test"

}
