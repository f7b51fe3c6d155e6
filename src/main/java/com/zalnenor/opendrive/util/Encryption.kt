/*
 * Encrypts byte arrays into a chunked AES-CBC format, reverses it, and builds and checks a
 * password-based "secure folder" verifier. Each 1024-byte plaintext chunk becomes its own block: a
 * 10-byte little-endian header (stated size, version, 4 random IV-key bytes), then the ciphertext
 * of the chunk, its SHA-256 hash and padding bytes that all equal the pad length. The key is the
 * SHA-256 of the password. The IV is derived per block from that key and the IV-key bytes, so
 * decryption needs only the password hash and the block. One lazily created Cipher is
 * re-initialised for every block and then fed through the process helpers, so each block's init
 * and updates must finish before the next block starts.
 */
package com.zalnenor.opendrive.util

import android.util.Log
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import timber.log.Timber

class Encryption {

    /**
     * Null when the platform lacks this transformation; then the init calls below are skipped and
     * the first cipher!! in a process helper throws.
     */
    private val cipher by lazy {
        try {
            Cipher.getInstance("AES_256/CBC/NoPadding")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * One digest serves every hash; digest() resets it after each call.
     */
    private val messageDigest by lazy { MessageDigest.getInstance("SHA-256") }

    private val secureRandom by lazy { SecureRandom() }

    interface SecureFolderInitCallback {
        fun done(encryptedData: String, dataHash: String)
    }

    interface SecureFolderAuthCallback {
        fun done(decryptedHashHex: String, passHash: ByteArray)
    }

    /**
     * Makes 128 random bytes, encrypts them as one block under the password hash, and returns hex
     * of that block and hex of the bytes' SHA-256. For 128 bytes the block is 10 + 128 + 32 + 16 =
     * 186 bytes. If encryption throws, the error is only logged and the callback still fires, with
     * an empty encrypted array.
     */
    fun initSecureFolder(password: String, callback: SecureFolderInitCallback) {
        Timber.d("Init secure folder")
        var encryptedData = ByteArray(0)
        val unencryptedData = generateRandomSecureData(DATA_BYTE_SIZE)
        val dataHash = generateSha256Hash(unencryptedData)
        val passwordHash = generateSha256Hash(password.toByteArray())
        try {
            encryptedData = encryptData(unencryptedData, passwordHash, true)
        } catch (e: Exception) {
            Timber.d(Log.getStackTraceString(e))
        }
        callback.done(toHexString(encryptedData), toHexString(dataHash))
        return
    }

    /**
     * Decrypts a block made by initSecureFolder and reports the hex of the hash stored after the
     * 128 data bytes, together with the password hash. On a wrong password or a corrupt block the
     * exception is only logged, and the preallocated 160-byte array is sliced instead.
     */
    fun authSecureFolder(
        password: String,
        dataEncrypted: ByteBuffer?,
        callback: SecureFolderAuthCallback
    ) {
        Timber.d("Auth secure folder")
        var decryptedData = ByteArray(DATA_BYTE_SIZE + SHA256_DIGEST_LENGTH)
        val passwordHash = generateSha256Hash(password.toByteArray())
        try {
            decryptedData = decryptData(dataEncrypted, passwordHash, true)
        } catch (e: Exception) {
            Timber.d(Log.getStackTraceString(e))
        }
        val decryptedStringHash =
            toHexString(decryptedData.copyOfRange(DATA_BYTE_SIZE, DATA_BYTE_SIZE + SHA256_DIGEST_LENGTH))
        callback.done(decryptedStringHash, passwordHash)
        return
    }

    /**
     * Splits data into 1024-byte chunks, encrypts each as an independent block and joins them. A
     * full chunk becomes 1082 bytes, equal to ENCRYPT_BLOCK_SIZE, which is how decryptData finds
     * block borders; only the last block may be shorter. Empty input gives an empty array, since
     * the loop never runs.
     */
    fun encryptData(
        data: ByteArray,
        passwordHash: ByteArray
    ): ByteArray {
        Timber.d("Encrypting started!")
        // Extra room for the header, footer and padding of a short last block
        val outputStream = ByteBuffer.allocate(
            (data.size * 1.2).toInt() + PUBLIC_BLOCK_HEADER + ENCRYPTED_BLOCK_FOOTER + AES_BLOCK_SIZE
        )
        outputStream.order(ByteOrder.LITTLE_ENDIAN)
        var inputOffset = 0
        var buffOffset = 0
        var totalEncryptedProcessTime: Long = 0
        while (inputOffset < data.size) {
            val dataForEncryption = data.copyOfRange(
                inputOffset,
                Math.min(data.size, inputOffset + DECRYPT_BLOCK_SIZE)
            )
            inputOffset += DECRYPT_BLOCK_SIZE
            val encryptionStartTime = System.currentTimeMillis()
            val encryptedDataPart = encryptData(dataForEncryption, passwordHash, false)
            totalEncryptedProcessTime += System.currentTimeMillis() - encryptionStartTime
            // buffOffset counts the bytes actually written, so the oversized buffer can be trimmed
            // on return.
            buffOffset += encryptedDataPart.size
            outputStream.put(encryptedDataPart)
        }
        Timber.d("Total encrypted process time: " + totalEncryptedProcessTime + " ms")
        Timber.d("Total encrypted data size: $buffOffset")
        return outputStream.array().copyOfRange(0, buffOffset)
    }

    /**
     * Builds one block: header, ciphertext of the whole 16-byte blocks of data, then a final part
     * with the leftover bytes, the data's SHA-256 and padding. Example for 20 bytes: 16 go
     * straight through and 4 + 32 = 36 go to the final part. That part writes 32 bytes, then one
     * block of 4 data bytes plus 12 bytes of value 12. This gives 64 cipher bytes + 10 header =
     * 74, matching getEncryptedDataSize(20).
     */
    private fun encryptData(
        data: ByteArray,
        passwordHash: ByteArray,
        returnByteBuffer: Boolean
    ): ByteArray {
        val outputStream = ByteBuffer.allocate(getEncryptedDataSize(data.size))
        outputStream.order(ByteOrder.LITTLE_ENDIAN)

        // A fresh random IV key for each block; it is stored in clear in the header so decryption
        // can rebuild the same IV.
        val ivKey = generateRandomSecureData(PUBLIC_HEADER_IVKEY)
        val encryptedIV = createIV(ivKey, passwordHash)
        cipher?.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(passwordHash, "AES"),
            IvParameterSpec(encryptedIV)
        )
        // The stated size is the full block length including this header; decryptData only checks
        // that it does not exceed the buffer it is given.
        outputStream.putInt(getEncryptedDataSize(data.size))
        outputStream.putShort(CRYPTOGRAPHY_VERSION)
        outputStream.put(ivKey)

        val secondPartOfDataLength = data.size % AES_BLOCK_SIZE
        val firstPartOfDataLength = data.size - secondPartOfDataLength
        var writeOffset = 0

        writeOffset += processEncData(
            data,
            firstPartOfDataLength,
            outputStream,
            outputStream.capacity()
        )
        val secondPartOfDataBuff =
            ByteBuffer.allocate(secondPartOfDataLength + ENCRYPTED_BLOCK_FOOTER)
        val secondPartOfEncryptedData = data.copyOfRange(
            data.size - secondPartOfDataLength,
            data.size
        )
        if (secondPartOfEncryptedData.isNotEmpty()) secondPartOfDataBuff.put(
            secondPartOfEncryptedData
        )
        // The hash covers the whole plaintext chunk, not just the leftover bytes.
        secondPartOfDataBuff.put(generateSha256Hash(data))
        // cbOut is the room left after the header and the first part; processEncDataFinal needs at
        // least one spare block in it for the padding.
        processEncDataFinal(
            secondPartOfDataBuff.array(),
            secondPartOfDataLength + ENCRYPTED_BLOCK_FOOTER,
            outputStream,
            outputStream.capacity() - writeOffset - PUBLIC_BLOCK_HEADER
        )
        return outputStream.array()
    }

    /**
     * Walks the input in ENCRYPT_BLOCK_SIZE (1082-byte) steps, decrypts each block and writes its
     * plaintext to output. A failing block throws and stops the walk, with earlier plaintext
     * already written.
     */
    fun decryptData(
        data: ByteArray,
        passwordHash: ByteArray,
        output: OutputStream
    ) {
        var inputOffset = 0
        var totalDecryptedProcessTime: Long = 0
        var encryptedDataBuf = ByteBuffer.allocate(ENCRYPT_BLOCK_SIZE)
        encryptedDataBuf.order(ByteOrder.LITTLE_ENDIAN)
        Timber.d("Decrypting started!")
        while (inputOffset < data.size) {
            val dataForDecryption: ByteArray = data.copyOfRange(
                inputOffset,
                Math.min(data.size, inputOffset + ENCRYPT_BLOCK_SIZE)
            )
            inputOffset += ENCRYPT_BLOCK_SIZE
            // The block decrypt takes its lengths from the buffer's capacity, so a short last
            // block needs a buffer of exactly its size; full blocks reuse the one 1082-byte
            // buffer.
            if (dataForDecryption.size < ENCRYPT_BLOCK_SIZE) {
                encryptedDataBuf = ByteBuffer.allocate(dataForDecryption.size)
                encryptedDataBuf.order(ByteOrder.LITTLE_ENDIAN)
            } else encryptedDataBuf.clear()
            encryptedDataBuf.put(dataForDecryption)
            val encryptionStartTime = System.currentTimeMillis()
            val decryptedDataPart =
                decryptData(encryptedDataBuf, passwordHash, false)
            totalDecryptedProcessTime += System.currentTimeMillis() - encryptionStartTime
            output.write(decryptedDataPart, 0, decryptedDataPart.size)
        }
        Timber.d("Total decrypting process time: $totalDecryptedProcessTime")
    }

    /**
     * Reads the header and re-inits the cipher with the rebuilt IV. It then decrypts everything
     * after the header, strips padding and footer, and compares the stored hash with a fresh hash
     * of the plaintext. The block length comes from the buffer's capacity, not from the stored
     * size.
     */
    private fun decryptData(
        encryptedData: ByteBuffer?,
        passwordHash: ByteArray,
        isSecureFolderSetup: Boolean
    ): ByteArray {
        var decryptedData: ByteArray
        var decryptOutputDataSize =
            encryptedData!!.capacity() - PUBLIC_BLOCK_HEADER
        val storedHash: ByteArray
        encryptedData.rewind()
        // Reading the int moves past the size field, as the short below does for the version,
        // leaving the position at the IV key.
        if (encryptedData.int > encryptedData.capacity()) {
            Timber.d("Decryption: Invalid block size")
            throw Exception("Decryption: Invalid block size")
        }
        val version = encryptedData.short
        if (version != CRYPTOGRAPHY_VERSION) {
            Timber.d("Decryption: Invalid cryptography version: $version")
            throw Exception("Decryption: Invalid cryptography version: $version")
        }
        // The IV key was written as raw bytes and read back as a little-endian int; splitting it
        // low byte first restores the original four bytes.
        val ivKey =
            toByteArray(encryptedData.int)
        val decryptedIV = createIV(ivKey, passwordHash)
        cipher?.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(passwordHash, "AES"),
            IvParameterSpec(decryptedIV)
        )
        val decryptedDataBuff = ByteBuffer.allocate(decryptOutputDataSize)
        var tRead = processDecData(
            encryptedData,
            decryptOutputDataSize,
            decryptedDataBuff
        )
        // The last decrypted byte is the pad length, 1 to 16, written by processEncDataFinal.
        decryptOutputDataSize--
        val paddingLength = decryptedDataBuff[decryptOutputDataSize]
        if (tRead < paddingLength) throw Exception("Decryption: Checksums don't match")
        // For the 74-byte example: 64 decrypted bytes, less 12 padding, less 32 hash, leaves the
        // 20 data bytes, and the hash sits at 20..51.
        tRead -= paddingLength
        tRead -= ENCRYPTED_BLOCK_FOOTER
        decryptedData = decryptedDataBuff.array().copyOfRange(0, tRead)
        val spHash = generateSha256Hash(decryptedData)
        storedHash = decryptedDataBuff.array().copyOfRange(tRead, tRead + SHA256_DIGEST_LENGTH)
        if (!(spHash.contentEquals(storedHash))) {
            Timber.d("Decryption: Checksums don't match")
            Timber.d("spHash: " + toHexString(spHash))
            Timber.d("storedHash: " + toHexString(storedHash))
            throw Exception("Decryption: Checksums don't match")
        }
        // In the secure-folder case the whole buffer, footer and padding included, is returned, so
        // authSecureFolder can slice the hash at bytes 128..159.
        if (isSecureFolderSetup) decryptedData = decryptedDataBuff.array()
        return decryptedData
    }

    /**
     * Encrypts the largest multiple of 16 bytes from the start of decryptedData into encryptedData
     * and returns that count. A 1024-byte input goes through in one update; any other size is fed
     * block by block.
     */
    private fun processEncData(
        decryptedData: ByteArray,
        cbIn: Int,
        encryptedData: ByteBuffer,
        cbOut: Int
    ): Int {
        //Only process full blocks of size 16
        val processCount = cbIn - cbIn % AES_BLOCK_SIZE
        if (processCount > cbOut) {
            Timber.d("aes::process_data: out of memory")
            throw Exception("aes::process_data: out of memory")
        }
        if (processCount == DECRYPT_BLOCK_SIZE) {
            encryptedData.put(cipher!!.update(decryptedData))
        } else {
            var offset = 0
            // offset counts blocks; the pre-increment in the end index moves it to the next block.
            while (offset < (processCount / AES_BLOCK_SIZE)) {
                val decBuffIn: ByteArray = decryptedData.copyOfRange(
                    AES_BLOCK_SIZE * offset,
                    AES_BLOCK_SIZE * ++offset
                )
                encryptedData.put(cipher!!.update(decBuffIn))
            }
        }
        return processCount
    }

    /**
     * Encrypts the full blocks of the leftover-plus-hash buffer, then one more block holding the
     * remaining cbLeft bytes followed by notFill bytes each equal to notFill. When cbLeft is 0 a
     * whole block of sixteen 16s is added, so the last byte always gives the pad length.
     */
    private fun processEncDataFinal(
        spHash: ByteArray,
        cbIn: Int,
        encryptedData: ByteBuffer,
        cbOut: Int
    ): Int {
        //Only process full blocks of size 16
        val tWriten = processEncData(spHash, cbIn, encryptedData, cbOut)
        if (cbOut < tWriten + AES_BLOCK_SIZE) {
            Timber.d("aes::process_data: out of memory")
            throw Exception("aes::process_data: out of memory")
        }
        val cbLeft = cbIn - tWriten
        val notFill = AES_BLOCK_SIZE - cbLeft
        val inBuf = ByteBuffer.allocate(AES_BLOCK_SIZE)
        if (cbLeft > 0) inBuf.put(spHash.copyOfRange(cbIn - cbLeft, cbIn))
        val iBuf = inBuf.array()
        for (i in cbLeft until cbLeft + notFill) iBuf[i] = notFill.toByte()
        encryptedData.put(cipher!!.update(iBuf))
        return tWriten + cbLeft + notFill
    }

    /**
     * Decrypts every byte from the buffer's current position (just past the header) to its end in
     * one update, and returns the size rounded down to a multiple of 16.
     */
    private fun processDecData(
        encryptedData: ByteBuffer,
        decryptOutputDataSize: Int,
        decryptedData: ByteBuffer
    ): Int {
        //Only process full blocks of size 16
        val procesCount = decryptOutputDataSize - decryptOutputDataSize % AES_BLOCK_SIZE
        if (procesCount > decryptOutputDataSize) {
            Timber.d("aes::process_data: out of memory")
            throw Exception("aes::process_data: out of memory")
        }
        val decBuffIn = encryptedData.array()
        decryptedData.put(
            cipher!!.update(
                decBuffIn.copyOfRange(
                    encryptedData.position(),
                    encryptedData.capacity()
                )
            )
        )
        return procesCount
    }

    /**
     * Size of one block for inputSize plaintext bytes. For 1024: calcOutputSize(1056) = 1072, plus
     * 10 = 1082.
     */
    private fun getEncryptedDataSize(inputSize: Int): Int {
        // 10  = per block header
        // 32  = per block footer
        return calcOutputSize(inputSize + ENCRYPTED_BLOCK_FOOTER) + PUBLIC_BLOCK_HEADER
    }

    private fun generateRandomSecureData(length: Int): ByteArray {
        val bytesBuffer = ByteArray(length)
        secureRandom.nextBytes(bytesBuffer)
        return bytesBuffer
    }

    private fun generateSha256Hash(`in`: ByteArray): ByteArray {
        try {
            return messageDigest.digest(`in`)
        } catch (e: NoSuchAlgorithmException) {
            Timber.d(Log.getStackTraceString(e))
            return ByteArray(0)
        }
    }

    /**
     * Takes every other byte of the password hash (16 of 32) followed by the four IV-key bytes,
     * hashes those 20 bytes and keeps the first 16 as the CBC IV.
     */
    private fun createIV(ivKey: ByteArray, passwordHash: ByteArray): ByteArray {
        val ivSource = ByteArray(PUBLIC_HEADER_IVKEY + passwordHash.size / 2)
        var ivSourceOffset = 0
        for (i in 0 until passwordHash.size step 2) ivSource[ivSourceOffset++] = passwordHash[i]
        for (i in 0 until PUBLIC_HEADER_IVKEY) ivSource[ivSourceOffset + i] = ivKey[i]
        val ivSourceHash = generateSha256Hash(ivSource)
        return ivSourceHash.copyOfRange(0, AES_BLOCK_SIZE)
    }

    /**
     * Builds uppercase hex, two characters per byte with the high nibble first, then lowercases
     * the result.
     */
    private fun toHexString(input: ByteArray): String {
        val HEX_ARRAY = "0123456789ABCDEF".toByteArray(StandardCharsets.US_ASCII)
        val hexChars = ByteArray(input.size * 2)
        for (j in input.indices) {
            val v = input[j].toInt() and 0xFF
            hexChars[j * 2] = HEX_ARRAY[v.ushr(4)]
            hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
        }
        return String(hexChars, StandardCharsets.UTF_8).lowercase(Locale.UK)
    }

    /**
     * Splits an int into four bytes, least significant first, the inverse of a little-endian
     * getInt.
     */
    private fun toByteArray(`in`: Int): ByteArray {
        return byteArrayOf(
            (`in`).toByte(),
            (`in` shr 8).toByte(),
            (`in` shr 16).toByte(),
            (`in` shr 24).toByte()
        )
    }

    companion object {
        private const val TAG = "Encryption"
        private const val AES_BLOCK_SIZE = 16
        /**
         * Plaintext chunk size; processEncData sends a chunk of exactly this size through in a
         * single update.
         */
        private val DECRYPT_BLOCK_SIZE by lazy { 1024 }
        /**
         * On-disk length of a block made from a full 1024-byte chunk.
         */
        private val ENCRYPT_BLOCK_SIZE by lazy { calcOutputSize(DECRYPT_BLOCK_SIZE + ENCRYPTED_BLOCK_FOOTER) + PUBLIC_BLOCK_HEADER }
        private const val SHA256_DIGEST_LENGTH = 32

        /*
        * Constants for SecureFolder
        */
        private const val DATA_BYTE_SIZE = 128

        // Encryption header and block footer constants.
        private const val PUBLIC_BLOCK_HEADER = 10
        private const val PUBLIC_HEADER_BLOCK_LENGTH = 4
        private const val PUBLIC_HEADER_IVKEY = 4
        private const val ENCRYPTED_BLOCK_FOOTER = 32

        // Only supported cryptograpy version
        private const val CRYPTOGRAPHY_VERSION: Short = 0x0100

        private const val PUBLIC_HEADER_VERSION = 2

        /**
         * Rounds up to the next multiple of 16 and adds a whole block when cbIn is already a
         * multiple: 36 gives 48, and 32 also gives 48.
         */
        private fun calcOutputSize(cbIn: Int): Int {
            return cbIn + AES_BLOCK_SIZE - cbIn % AES_BLOCK_SIZE
        }
    }
}
