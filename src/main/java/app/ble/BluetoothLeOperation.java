package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.BleRequestBean;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import app.agent.DeviceAgent;
import app.ble2.AeadCrypto;
import app.ble2.AsyncUtils;
import app.ble2.ByteUtils;
import app.ble2.PenLog;

public class BluetoothLeOperation {
   public final String tag = "BluetoothLeOperation";
   public Context context;
   public BluetoothAdapter bluetoothAdapter;
   public BluetoothLeScanner scanner = null;
   public ScanResultCallback scanCallback = null;
   public final List<ScanFilter> pendingList = new ArrayList<>();
   public final ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
   public ConnectionListener listener = null;
   public BluetoothGatt gatt;
   public GattCallback gattCallback;
   public int connectionStatus = BluetoothStatus.NONE.getStatus();
   public boolean connected = false;
   public boolean connectFailUseDisconnect = false;
   public int mtu = 255;
   public boolean mtuRequested = false;
   public final LinkedBlockingQueue<BleRequestBean> requestQueue = new LinkedBlockingQueue<>();
   public final CopyOnWriteArrayList<BleRequestBean> responseList = new CopyOnWriteArrayList<>();
   public volatile BleRequestBean currentRequest;
   public static Map flutterData = new HashMap();
   public static byte[] sessionKey;
   public static byte[] sessionNonce;
   public static byte[] sessionIv;
   public static List secretPackages = new ArrayList();
   public static int secretPackageIndex = 0;
   public static int secretPackageCount = 0;
   public static int packetSequence = 1;
   public static int lastNotifySequence = -1;
   public static boolean logEnabled = false;

   public ExecutorService executor;
   public BleAgentImpl deviceHolder;

   public StateReceiver stateReceiver = null;

   public int sendFailCount = 0;
   public int maxSendFailCount = 30;
   public int reconnectCount = 0;
   public final int maxReconnectCount = 5;

   /**
    * Constructor
    *
    * @param context
    */
   public BluetoothLeOperation(Context context) {
      this.context = context;
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
   }

   /**
    * Start LE scan
    *
    * @return whether the operation is executed successfully
    */

   
//-------------------------------------------------------------------------------------------------
// 连接/设备
//-------------------------------------------------------------------------------------------------

   public boolean startScan() {
      if (bluetoothAdapter == null) {
         PenLog.writeToFile("BlePackageData:  startScanBLE fail:[bluetoothAdapter == null]");
         return false;
      }
      if (scanner != null) {
         PenLog.writeToFile("BlePackageData:  startScanBLE fail:[bluetoothLeScanner != null]");
         return false;
      }
      if (!isBleSupported()) {
         PenLog.writeToFile("BlePackageData:  startScanBLE fail:[isNotSupportedBLE]");
         return false;
      }

      try {
         scanner = bluetoothAdapter.getBluetoothLeScanner();
         if (scanner == null) {
            PenLog.writeToFile("BlePackageData:  startScanBLE fail getBluetoothLeScanner :[bluetoothLeScanner == null]");
            return false;
         }
         scanCallback = new ScanResultCallback();
         if (listener != null) {
            PenLog.writeToFile("BlePackageData:  startScanBLE check serviceListener != null");
         }
         ArrayList<ScanFilter> filters = new ArrayList<>();


         scanner.startScan(filters, scanSettings, scanCallback);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         logInfo("startScanBLE error" + e.toString());
         PenLog.writeToFile("startScanBLE error" + e.toString());
         return false;
      }
   }

   public final void completeCurrentRequest(byte[] b, int status) {
      if (currentRequest == null) {
         return;
      }
      IndexedPacketListener indexedPacketListener = currentRequest.getCallback();
      PenLog.info(tag, ByteUtils.bytesToUpperHex(currentRequest.getData()) + "-callBackRequest:" + Arrays.toString(currentRequest.getIntValues()) + " status:" + status);
      String tlogInfo = ByteUtils.bytesToUpperHex(currentRequest.getData()) + "-callBackRequest:" + Arrays.toString(currentRequest.getIntValues()) + " status:" + status;
      if (status != 0) {
         sendFailCount += 1;
         PenLog.info(tag, "sendFailCount:" + sendFailCount);
         if (sendFailCount > maxSendFailCount) {
            requestQueue.clear();
            responseList.clear();
            if (isConnected()) {
               gatt.disconnect();
               if (listener != null) {
                  listener.onConnectionLost();
               }
            }
         }
      } else {
         sendFailCount = 0;
      }


      if (indexedPacketListener != null) {
         indexedPacketListener.onPacket(b, status);
      }
      currentRequest = null;
   }

   /**
    * Stop LE scan
    *
    * @return whether the operation is executed successfully
    */
   public boolean stopScan() {
      if (scanner == null) {
         logInfo("bluetoothLeScanner == null");
         return false;
      } else {
         logInfo("stopScanBLE");
         try {
            scanner.stopScan(scanCallback);
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
         scanCallback = null;
         scanner = null;
      }
      return true;
   }

   /*******************************************以下为GATT操作**********************************************/

   public boolean requestMtu(int mtu) {
      PenLog.writeToFile("requestMtu start " + mtu);
      if (!isConnected()) {
         PenLog.writeToFile("requestMtu fail isConnected");
         return false;
      }
      boolean b = gatt.requestMtu(mtu);
      PenLog.writeToFile("requestMtu result " + b);
      logInfo("start requestMtu " + mtu + " " + b);
      return b;
   }

   public final boolean discoverServices() {
      logInfo("discoverServices");
      if (!isConnected())
         return false;
      logInfo("start discoverServices");
      return gatt.discoverServices();
   }

   public final synchronized boolean executeRequest(BleRequestBean request) {
      if (!isConnected() || request == null)
         return false;
      currentRequest = request;
      PenLog.info(tag, ByteUtils.bytesToUpperHex(currentRequest.getData()) + "-checkRequest-" + Arrays.toString(currentRequest.getIntValues()) + "-getRequestType-" + currentRequest.getRequestType());
      switch (request.getRequestType()){
         case CharacteristicRead:
            BluetoothGattCharacteristic characteristic = findCharacteristic(request.getCharacteristicUuid(),
                    request.getDescriptorUuid());
            if (characteristic == null) {
               for (int cmd : request.getIntValues()) {
                  removeResponse(cmd);
               }
               completeCurrentRequest(null, -99);
               return false;
            }
            logCharacteristicValue("CharacteristicRead", characteristic);
            if (!gatt.readCharacteristic(characteristic)) {
               completeCurrentRequest(null, -99);
            }
            break;
         case CharacteristicWrite:
            characteristic = findCharacteristic(request.getCharacteristicUuid(),
                    request.getDescriptorUuid());
            if (characteristic == null) {
               for (int cmd : request.getIntValues()) {
                  removeResponse(cmd);
               }
               completeCurrentRequest(null, -99);
               return false;
            }
            characteristic.setValue(request.getData());
            logCharacteristicValue("CharacteristicWrite", characteristic);
            if (!gatt.writeCharacteristic(characteristic)) {
               completeCurrentRequest(null, -99);
            }
            break;
         case DescriptorRead:
            BluetoothGattDescriptor descriptor = findDescriptor(request.getCharacteristicUuid(), request.getDescriptorUuid());
            if (descriptor == null) {
               for (int cmd : request.getIntValues()) {
                  removeResponse(cmd);
               }
               completeCurrentRequest(null, -99);
               return false;
            }
            logDescriptorValue("DescriptorRead", descriptor);
            if (!gatt.readDescriptor(descriptor)){
               completeCurrentRequest(null, -99);
            }
            break;
         case DescriptorWrite:
            if (request.getDone()) descriptor = findNotifyDescriptor(request.getCharacteristicUuid(), request.getDescriptorUuid(), request.getDone());
            else descriptor = findDescriptor(request.getCharacteristicUuid(), request.getDescriptorUuid());
            if (descriptor == null) {
               if (null != request.getIntValues()) {
                  for (int cmd : request.getIntValues()) {
                     removeResponse(cmd);
                  }
               }
               completeCurrentRequest(null, -99);
               return false;
            }
            if (!request.getDone()) {
               descriptor.setValue(request.getData());
            }
            logDescriptorValue("DescriptorWrite", descriptor);
            if (!gatt.writeDescriptor(descriptor)) {
               completeCurrentRequest(null, -99);
            }
            break;
         default:
            currentRequest = null;
            return false;
      }
      return true;
   }

   /**
    * enable Battery notify
    *
    * @return whether the operation is executed successfully
    */
   public boolean setNotifyEnabled(boolean enable, IndexedPacketListener callback) {
      BleRequestBean bleRequestBean = new BleRequestBean(BleRequestBean.RequestType.DescriptorWrite, BleUuids.BATTERY_SERVICE_UUID, BleUuids.BATTERY_LEVEL_UUID, enable, callback, null);
      bleRequestBean.setTimestamp(System.currentTimeMillis());
      boolean v = requestQueue.add(bleRequestBean);

      BluetoothGattDescriptor descriptor = findNotifyDescriptor(bleRequestBean.getCharacteristicUuid(), bleRequestBean.getDescriptorUuid(), enable);
      if (descriptor == null) return false;
      return gatt.setCharacteristicNotification(descriptor.getCharacteristic(), enable) && v;
   }
   /**
    * enable indication
    *
    * @return whether the operation is executed successfully
    */
   public boolean enableIndication(IndexedPacketListener callback) {
      BleRequestBean bleRequestBean = new BleRequestBean(BleRequestBean.RequestType.DescriptorWrite, BleUuids.SYNC_SERVICE_UUID, BleUuids.WRITE_CHAR_UUID, true, callback, null);
      bleRequestBean.setTimestamp(System.currentTimeMillis());
      boolean v = requestQueue.add(bleRequestBean);

      BluetoothGattDescriptor descriptor = findNotifyDescriptor(bleRequestBean.getCharacteristicUuid(), bleRequestBean.getDescriptorUuid(), true);
      if (descriptor == null) return false;
      return gatt.setCharacteristicNotification(descriptor.getCharacteristic(), true) && v;
   }

   /**
    * Read remote device BATTERY info
    *
    * @return whether the operation is executed successfully
    */
   public boolean requestRead(IndexedPacketListener callback) {
      return enqueueReadRequest(BleUuids.BATTERY_SERVICE_UUID, BleUuids.BATTERY_LEVEL_UUID, new int[]{-1}, callback, null);
   }

   public boolean writeRawData(byte[] data) {
      if (getConnectedDevice().getPortVersion() >= 20) {
         if (sessionKey == null || sessionNonce == null || sessionIv == null) {
            return false;
         }
         packetSequence += 1;
         byte[] tempData = new byte[data.length + 4];
         byte[] bytes = TntBleCommUtils.getInstance().toUint32Bytes(packetSequence);
         System.arraycopy(data, 0, tempData, 4, data.length);
         System.arraycopy(bytes, 0, tempData, 0, 4);
         try {
            byte[] encryptData = AeadCrypto.encryptChaCha(tempData, sessionKey, sessionNonce, sessionIv);

            BluetoothGattCharacteristic Pcharacteristic = findCharacteristic(BleUuids.SYNC_SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID);
            if (Pcharacteristic == null) return false;
            Pcharacteristic.setValue(encryptData);
            logCharacteristicValue("CharacteristicWrite", Pcharacteristic);
            boolean res = gatt.writeCharacteristic(Pcharacteristic);
            return res;
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      } else {
         BluetoothGattCharacteristic Pcharacteristic = findCharacteristic(BleUuids.SYNC_SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID);
         if (Pcharacteristic == null) return false;
         Pcharacteristic.setValue(data);
         logCharacteristicValue("CharacteristicWrite", Pcharacteristic);
         boolean res = gatt.writeCharacteristic(Pcharacteristic);
         return res;
      }
   }

   /**
    * Send data to remote device
    *
    * @param buffer CommnadByte[] cmd, byte[] data
    * @return whether the operation is executed successfully
    */
   public synchronized boolean sendData(int[] cmds, final byte[] buffer, IndexedPacketListener callback,
         PacketListener resultCallback) {
      if (getConnectedDevice() == null) {
         PenLog.error(tag, "sendData: getConnectedBleDevice is null");
         return false;
      }
      if (getConnectedDevice().getPortVersion() >= 20) {
         // 协议：
         // 1.安全传输层 增加一个序号，密钥加密通信
         if (sessionKey == null || sessionNonce == null || sessionIv == null) {
            return enqueueWriteRequest(BleUuids.SYNC_SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID, cmds, buffer, callback, resultCallback);
         }
         PenLog.debug(tag, "sendData:" + TntBleCommUtils.getInstance().bytesToHex(buffer));
         packetSequence += 1;

         byte[] tempData = new byte[buffer.length + 4];
         byte[] bytes = TntBleCommUtils.getInstance().toUint32Bytes(packetSequence);
         System.arraycopy(buffer, 0, tempData, 4, buffer.length);
         System.arraycopy(bytes, 0, tempData, 0, 4);
         PenLog.debug(tag, "sendData:1---" + TntBleCommUtils.getInstance().bytesToHex(tempData));
         try {
            byte[] encryptData = AeadCrypto.encryptChaCha(tempData, sessionKey, sessionNonce, sessionIv);
            return enqueueWriteRequest(BleUuids.SYNC_SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID, cmds, encryptData, callback, resultCallback);
         } catch (Exception e) {
            PenLog.error(tag, "sendData:error2---" + e.getMessage());
            throw new RuntimeException(e);
         }
      } else {
         PenLog.debug(tag, "sendData:" + TntBleCommUtils.getInstance().bytesToHex(buffer));
         return enqueueWriteRequest(BleUuids.SYNC_SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID, cmds, buffer, callback, resultCallback);
      }
   }

   /****************************常用方法***************************/

   /**
    * Request a connection to the GATT Server on the remote device
    *
    * @param mac Remote device address
    */
   public void connect(String mac) {
      if (TextUtils.isEmpty(mac)) {
         logWarning("not connect mac isEmpty");
         return;
      }
      if (isConnected()) {
         logWarning("wifiConnected,not connect:" + mac);
         return;
      }
      if (gatt != null) {

         try {
            gatt.disconnect();
            gatt.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
         gatt = null;
      }
      if (gattCallback != null) {
         gattCallback = null;
      }

      BluetoothDevice conBtDevice = bluetoothAdapter.getRemoteDevice(mac);
      logInfo("start connect conBtDevice name:" + conBtDevice.getName() + " mac:" + conBtDevice.getAddress());
      gattCallback = new GattCallback();
      gatt = conBtDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
      if (gatt != null && connectionStatus != BluetoothStatus.CONNECTING.getStatus()) {
         connectionStatus = BluetoothStatus.CONNECTING.getStatus();
         if (listener != null) {
            listener.onStatusChanged(BluetoothStatus.CONNECTING);
         }
      }
   }

   /**
    * Disconnects an existing connection or cancel a pending connection.
    */
   public void disconnect(String from) {
      if (!isConnected())
         return;
      if (getBluetoothStatus() == BluetoothStatus.DISCONNECTING) return;
      if (!connectFailUseDisconnect) {
         connectionStatus = BluetoothStatus.DISCONNECTING.getStatus();
         if (listener != null) {
            listener.onStatusChanged(BluetoothStatus.DISCONNECTING);
         }
      }
      logInfo("start disconnect");
      logInfo("start disconnect ==>" + from);
      PenLog.writeToFile("start disconnect ==>" + from);

      if (gatt != null) gatt.disconnect();
   }

   public final boolean enqueueWriteRequest(UUID serviceUuid, UUID characteristicUuid, int[] cmdType, byte[] data, IndexedPacketListener callback, PacketListener resultCallback) {
      BleRequestBean bleRequestBean = new BleRequestBean(BleRequestBean.RequestType.CharacteristicWrite, cmdType, serviceUuid, characteristicUuid, data, callback, resultCallback);
      bleRequestBean.setTimestamp(System.currentTimeMillis());
      boolean v = requestQueue.add(bleRequestBean);
      return v && resultCallback != null ? responseList.add(bleRequestBean) : v;
   }

   public final boolean enqueueReadRequest(UUID serviceUuid, UUID characteristicUuid, int[] cmdType, IndexedPacketListener callback, PacketListener resultCallback) {
      BleRequestBean bleRequestBean = new BleRequestBean(BleRequestBean.RequestType.CharacteristicRead, cmdType, serviceUuid, characteristicUuid, null, callback, resultCallback);
      bleRequestBean.setTimestamp(System.currentTimeMillis());
      boolean v = requestQueue.add(bleRequestBean);
      return v && resultCallback != null ? responseList.add(bleRequestBean) : v;
   }

   public final BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
      BluetoothGatt gatt = this.gatt;
      if (gatt == null)
         return null;
      BluetoothGattService service = gatt.getService(serviceUuid);
      if (service == null)
         return null;
      return service.getCharacteristic(characteristicUuid);
   }

   public final BluetoothGattDescriptor findDescriptor(UUID serviceUuid, UUID characteristicUuid) {
      BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
      if (characteristic == null) {
         return null;
      }

      return characteristic.getDescriptor(BleUuids.CLIENT_CONFIG_UUID);
   }

   //开启/关闭 通知类特征属性的接收
   public final BluetoothGattDescriptor findNotifyDescriptor(UUID serviceUuid, UUID characteristicUuid, boolean enableNotify) {
      BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
      if (characteristic == null) {
         return null;
      }

      BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.CLIENT_CONFIG_UUID);
      if (descriptor == null) return null;
      boolean flagIndicate = (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_INDICATE)) > 0;
      if (enableNotify) {
         if (flagIndicate) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
         } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
         }
      } else {
         descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
      }
      return descriptor;
   }

   public boolean isScanning() {
      return bluetoothAdapter != null && scanner != null;
   }

   public boolean isBluetoothEnabled() {
      return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
   }

   public boolean isConnected() {
      return gatt != null && connected;
   }

   /**
    * get if support Bluetooth LE function
    *
    * @return is supported
    */
   public boolean isBleSupported() {
      if (bluetoothAdapter == null) {
         return false;
      }
      return context.getPackageManager().hasSystemFeature(
            PackageManager.FEATURE_BLUETOOTH_LE);
   }

   /**
    * Unregister function for BluetoothLeOperation.
    */
   public void onDestroy() {
      logInfo("--- onDestroy ---");
      listener = null;
      resetConnection();
      unregisterStateReceiver();
      bluetoothAdapter = null;
      context = null;
   }

   public void onPause() {
   }

   public void onResume() {
   }

   public boolean isLogEnabled() {
      return logEnabled;
   }

   public BluetoothStatus getCurrentStatus() {
      int status = connectionStatus;
      BluetoothStatus bluetoothStatus = BluetoothStatus.NONE;
      if (status == bluetoothStatus.getStatus()) {
         if (bluetoothAdapter != null) {
            status = bluetoothAdapter.getState();
            bluetoothStatus = BluetoothStatus.findStatus(status);
         }
      } else {
         bluetoothStatus = getBluetoothStatus();
      }
      return bluetoothStatus;
   }

   public final BluetoothStatus getBluetoothStatus() {
      return BluetoothStatus.findStatus(connectionStatus);
   }

   public BluetoothDevice getBluetoothDevice() {
      if (!isConnected())
         return null;
      return gatt.getDevice();
   }

   public BleDevice getConnectedDevice() {
      BleAgentImpl deviceHolder = this.deviceHolder;
      if (deviceHolder != null) {
         return deviceHolder.getConnectedBleDevice();
      }
      return null;
   }

   public void putFlutterData(String key, Object value) {
      flutterData.put(key, value);
      logInfo("setFlutterMapData: " + key + " " + value);
   }

   public Object getFlutterData(String key) {
      return flutterData.get(key);
   }

   public int getVersion() {
      return 0;
   }

   public void setLogEnabled(boolean logEnabled) {
      this.logEnabled = logEnabled;
   }

   public int getPacketSequence() {
      return packetSequence;
   }

   public void setPacketSequence(int packetSequence) {
      this.packetSequence = packetSequence;
   }

   public int getLastNotifySequence() {
      return lastNotifySequence;
   }

   public void setLastNotifySequence(int lastNotifySequence) {
      this.lastNotifySequence = lastNotifySequence;
   }

   public byte[] getSessionKey() {
      return sessionKey;
   }

   public byte[] getSessionNonce() {
      return sessionNonce;
   }

   public byte[] getSessionIv() {
      return sessionIv;
   }

//-------------------------------------------------------------------------------------------------
// 监听/广播
//-------------------------------------------------------------------------------------------------

   public final void registerStateReceiver() {
      stateReceiver = new StateReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      context.registerReceiver(stateReceiver, filter);
   }

   public final void unregisterStateReceiver() {
      if (stateReceiver != null) {
         try {
            context.unregisterReceiver(stateReceiver);
         } catch (Exception e) {
         }
         stateReceiver = null;
      }
   }

   public void setListener(ConnectionListener l) {
      listener = l;
      if (l != null) {
         registerStateReceiver();
      } else {
         unregisterStateReceiver();
      }
   }

   public void setDeviceHolder(BleAgentImpl deviceHolder) {
      this.deviceHolder = deviceHolder;
   }

   public class GattCallback extends BluetoothGattCallback {

      /**
       * Callback reporting the result of a characteristic read operation.
       */
      @Override
      public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
         super.onCharacteristicRead(gatt, characteristic, status);
         logCharacteristicValue("onCharacteristicRead: " + status, characteristic);
         if (currentRequest != null && !currentRequest.isExpired()) {
            if (Objects.equals(currentRequest.getDescriptorUuid(), characteristic.getUuid())) {
               completeCurrentRequest(characteristic.getValue(), status);
            }
         }
      }
      /**
       * Callback indicating the result of a characteristic write operation.
       */
      @Override
      public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
         super.onCharacteristicWrite(gatt, characteristic, status);
         logCharacteristicValue("onCharacteristicWrite: " + status, characteristic);
         if (currentRequest != null && !currentRequest.isExpired()) {
            if (Objects.equals(currentRequest.getDescriptorUuid(), characteristic.getUuid())) {
               completeCurrentRequest(characteristic.getValue(), status);
            }

         }
      }

      /**
       * Callback indicating when the connection successfully changed.
       */
      @Override
      public void onConnectionStateChange(BluetoothGatt gatt, int errorCode, int newState) {
         super.onConnectionStateChange(gatt, errorCode, newState);
         BluetoothStatus status = BluetoothStatus.findStatus(newState);
         logInfo("onConnectionStateChange:errorCode: " + errorCode + " newState: " + status + " isConnectFailUseDisConnect:" + connectFailUseDisconnect);
         PenLog.writeToFile("onConnectionStateChange:errorCode: " + errorCode + " newState: " + status + " isConnectFailUseDisConnect:" + connectFailUseDisconnect);
         if (connectionStatus == newState) return;
         connectionStatus = newState;
         /*
          * newState 连接状态
          * BluetoothProfile.STATE_CONNECTING = 1;
          * BluetoothProfile.STATE_CONNECTED = 2;
          * BluetoothProfile.STATE_DISCONNECTING = 3;
          * BluetoothProfile.STATE_DISCONNECTED = 0;
          */
         switch (newState) {
            case BluetoothProfile.STATE_DISCONNECTED:
               if (connectFailUseDisconnect) {
                  BleRequestBean bleRequestBean = takeResponse(5);
                  if (bleRequestBean != null) {
                     PacketListener resultCallback = bleRequestBean.getResultCallback();
                     if (resultCallback != null) {
                        resultCallback.onPacket(new byte[]{});
                     }
                  } else {
                     PenLog.writeToFile("depair bleRequestBean == null：isConnectFailUseDisConnect");
                  }
                  resetConnection();
                  connectFailUseDisconnect = false;
                  return;
               }

               // 133 on a connect is retried; a link that was up and is lost reports the disconnect
               if (errorCode == 133 && !connected) {
                  reconnectCount++;
                  logWarning("reconnectBleCount:" + reconnectCount);
                  if (reconnectCount > maxReconnectCount) {
                     resetConnection();
                     break;
                  }
                  if (BluetoothLeOperation.this.gatt != null) {
                     connectionStatus = BluetoothStatus.CONNECTING.getStatus();
                     connect(BluetoothLeOperation.this.gatt.getDevice().getAddress());
                     return;
                  } else {
                     logWarning("bluetoothGatt is null");
                     PenLog.writeToFile("bleRequestBean == null：133");
                  }
               } else {
                  BleRequestBean bleRequestBean = takeResponse(5);
                  if (bleRequestBean != null) {
                     PacketListener resultCallback = bleRequestBean.getResultCallback();
                     if (resultCallback != null) {
                        resultCallback.onPacket(new byte[]{});
                     }
                  } else {
                     PenLog.writeToFile("depair bleRequestBean == null");
                  }
               }
               resetConnection();
               break;
            case BluetoothProfile.STATE_CONNECTED:
               executor = AsyncUtils.createExecutor("ble-loops");
               executor.execute(requestLoop);
               connected = true;
               if (!requestMtu(mtu)) {
                  disconnect("STATE_CONNECTED");
               }
               return;
            case BluetoothProfile.STATE_CONNECTING:
               break;
            case BluetoothProfile.STATE_DISCONNECTING:
               break;
         }
         if (listener != null) {
            listener.onStatusChanged(status);
         }
      }

      /**
       * Callback reporting the result of a descriptor read operation.
       */
      @Override
      public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
         super.onDescriptorRead(gatt, descriptor, status);
         logDescriptorValue("onDescriptorRead: " + status, descriptor);
         if (currentRequest != null && !currentRequest.isExpired()) {
            if (Objects.equals(currentRequest.getDescriptorUuid(), descriptor.getCharacteristic().getUuid())) {
               completeCurrentRequest(descriptor.getValue(), status);
            }
         }
      }

      /**
       * Callback indicating the result of a descriptor write operation.
       */
      @Override
      public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
         super.onDescriptorWrite(gatt, descriptor, status);
         logDescriptorValue("onDescriptorWrite: " + status, descriptor);
         if (currentRequest != null && !currentRequest.isExpired()) {
            if (Objects.equals(currentRequest.getDescriptorUuid(), descriptor.getCharacteristic().getUuid())) {
               completeCurrentRequest(descriptor.getValue(), status);
            }
         }
      }

      /**
       * Callback indicating the MTU for a given device connection has changed.
       */
      @Override
      public void onMtuChanged(BluetoothGatt gatt, int mtuValue, int status) {
         super.onMtuChanged(gatt, mtuValue, status);
         logInfo(mtuValue + " status: " + status + "" + mtuRequested);
         PenLog.writeToFile(mtuValue + " status: " + status + "" + mtuRequested);
         if (status == BluetoothGatt.GATT_SUCCESS) {
            mtu = mtuValue;
         }
         if (!mtuRequested) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
               PenLog.writeToFile("");
            }
            mtuRequested = true;
            if (!discoverServices()) {
               disconnect("");
            }
         } else if (listener != null) {
            listener.onMtuChanged(mtuValue, status);
         }
      }

      /**
       * Callback triggered as a result of a remote characteristic notification.
       */
      @Override
      public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
         super.onCharacteristicChanged(gatt, characteristic);
         if (getConnectedDevice().getPortVersion() >= 20) {
            byte[] value = characteristic.getValue();
            if ((sessionKey == null || sessionNonce == null || sessionIv == null) && value != null) {
               PenLog.info(tag, "RSA-secretData: " + ByteUtils.bytesToUpperHex(value));
               int cmdType = TntBleCommUtils.getInstance().readUint16(value, 0);
               if (cmdType == 65041) {
                  BleRequestBean bleRequestBean = takeResponse(65041);
                  if (bleRequestBean != null) {
                     PacketListener resultCallback = bleRequestBean.getResultCallback();
                     if (resultCallback != null) {
                        resultCallback.onPacket(value);
                     }
                  } else {
                     logWarning("File Sync Callback is Null");
                  }
                  return;
               }
               else if (cmdType != 65042) {
                  PenLog.warn(tag, "RSA-secretData type is not STICK_PREHANDSHAKE_CNF: " + cmdType);
                  return;
               }

               secretPackageCount = value[2]; // 总包数
               secretPackageIndex = value[3]; // 当前包序号

               boolean exists = false;
               for (Object secretPackage : secretPackages) {
                  byte[] a = (byte[]) secretPackage;
                  if (Arrays.equals(a, value)) {
                     exists = true;
                     break;
                  }
               }
               if (exists) {
                  PenLog.info(tag, "RSA-secretData: 已存在该包，跳过添加");
                  return;
               }

               secretPackages.add(value);
               // 按照secretPackageIndex index[3] 从小到大排序
               Collections.sort(secretPackages, (a, b) -> compareSequence((byte[]) a, (byte[]) b));
               PenLog.info(tag, "secretPackages:begin");
               for (int i = 0; i < secretPackages.size(); i++) {
                  PenLog.info(tag, "secretPackages[" + i + "]: " + ByteUtils.bytesToUpperHex((byte[]) secretPackages.get(i)));
               }
               PenLog.info(tag, "secretPackages:end");
               // 如果secretPackages列表中的包数等于secretPackageCount，则将所有包的数据拼接起来
               if (secretPackages.size() == secretPackageCount) {
                  int length = 0;
                  for (Object p : secretPackages) {
                     byte[] bytes = (byte[]) p;
                     length += (bytes.length - 4);
                  }
                  byte[] secretData = new byte[length];
                  int offset = 0;
                  for (int i = 0; i < secretPackages.size(); i++) {
                     byte[] pac = (byte[]) secretPackages.get(i);
                     int len = pac.length - 4;
                     System.arraycopy(pac, 4, secretData, offset, len);
                     offset += len;
                  }

                  PenLog.info(tag, "RSA-secretData final: " + ByteUtils.bytesToUpperHex(secretData));
                  try {
                     String privKey = (String) getFlutterData("userRSAPrivateKey");
                     if (privKey == null) {
                        PenLog.warn(tag, "userRSAPrivateKey is null");
                        return;
                     }
                     PenLog.info(tag, "RSA-userRSAPrivateKey length: " + privKey.length());

                     byte[] decryptData = AeadCrypto.rsaDecrypt(privKey, secretData);
                     PenLog.info(tag, "RSA-decryptedData length: " + decryptData.length);

                     sessionKey = Arrays.copyOfRange(decryptData, 0, 32);
                     sessionNonce = Arrays.copyOfRange(decryptData, 32, 44);
                     sessionIv = Arrays.copyOfRange(decryptData, 44, 56);

                     byte[] cipherText = Arrays.copyOfRange(decryptData, 56, decryptData.length);
                     PenLog.info(tag, "RSA-decryptedCipherText: " + ByteUtils.bytesToUpperHex(cipherText));
                     byte[] cipherText2 = AeadCrypto.decryptChaCha(cipherText, sessionKey, sessionNonce, sessionIv);
                     PenLog.info(tag, "RSA-cipherText: " + ByteUtils.bytesToUpperHex(cipherText2));
                     String string = new String(cipherText2, "UTF-8");
                     PenLog.info("BluetoothLeOperation", "RSA-string: " + string);
                     if ("VENDOR.EXAMPLE".equals(string)) {
                        BleRequestBean bleRequestBean = takeResponse(65042);
                        if (bleRequestBean != null) {
                           PacketListener resultCallback = bleRequestBean.getResultCallback();
                           if (resultCallback != null) {
                              resultCallback.onPacket(cipherText2);
                           }
                        } else {
                           logWarning("File Sync Callback is Null");
                        }
                     }

                  } catch (Exception e) {
                     PenLog.error(tag, "RSA-decryptWithChaChaPoly1305Separate error: " + e.getMessage());
                     sessionKey = null;
                  }
               }
               return;
            }

            sendFailCount = 0;
            UUID uuid = characteristic.getUuid();
            if (BleUuids.BATTERY_LEVEL_UUID.equals(uuid)) {
               if (listener != null) {
                  AsyncUtils.runAsyncNamed(() -> notifyBatteryLevel(characteristic), "batteryLevelUpdate");
               }
               return;
            }
            if (BleUuids.WRITE_CHAR_UUID.equals(uuid)) {
               byte[] value2 = characteristic.getValue();
               if (sessionKey != null && sessionNonce != null && sessionIv != null) {
                  try {
                     byte[] decryData = AeadCrypto.decryptChaCha(value2, sessionKey, sessionNonce, sessionIv);
                     int notifySequence = (int) TntBleCommUtils.getInstance().readUint32(decryData, 0);
                     if (lastNotifySequence >= notifySequence) {
                        return;
                     }
                     lastNotifySequence = notifySequence;
                     byte[] data = Arrays.copyOfRange(decryData, 4, decryData.length);
                     handleNotification(data);
                     return;
                  } catch (Exception e) {
                     PenLog.error("BluetoothLeOperation", "RSA-接收到的数据 error: " + e.getMessage());
                     return;
                  }
               }
            }
         }
         else {
            sendFailCount = 0;
            UUID uuid = characteristic.getUuid();
            if (BleUuids.BATTERY_LEVEL_UUID.equals(uuid)) {
               if (listener != null) {
                  AsyncUtils.runAsyncNamed(() -> notifyBatteryLevelAsync(characteristic), "batteryLevelUpdate");
               }
               return;
            }
            byte[] value = characteristic.getValue();
            if (BleUuids.WRITE_CHAR_UUID.equals(uuid) && value != null && value.length > 0) {
               // value[0] 表示数据包类型
               switch (TntBleCommUtils.getInstance().readUint8(value, 0)) {
                  case 1:
                     int cmdType = TntBleCommUtils.getInstance().readUint16(value, 1);
                     PenLog.info(tag, "cmd type:" + cmdType);
                     if (cmdType == 8) {
                        int subCmd = TntBleCommUtils.getInstance().readUint16(value, 3);
                        BleRequestBean bleRequestBean = takeSubcommandResponse(subCmd);
                        if (bleRequestBean != null) {
                           PacketListener resultCallback = bleRequestBean.getResultCallback();
                           if (resultCallback != null) {
                              AsyncUtils.runAsyncNamed(() -> deliverPacket(resultCallback, value), cmdType + "-onCallback");
                           }
                        } else if (listener != null) {
                           AsyncUtils.runAsyncNamed(() -> notifyListenerAsync(value), "bleNotify");
                        }
                        return;
                     }

                     BleRequestBean bleRequestBean = takeResponse(cmdType);
                     if (bleRequestBean != null) {
                        switch (cmdType) {
                           case 11:
                           case 19:
                           case 26:
                           case 28:
                           case 35:
                           case 50:
                           case 52:
                           case 61:
                           case 143:
                              break;
                           default:
                              responseList.remove(bleRequestBean);
                              break;
                        }
                        PacketListener resultCallback = bleRequestBean.getResultCallback();
                        if (resultCallback != null) {// null 不需要解析数据
                           PenLog.info(tag, "onCallback: " + cmdType);
                           switch (cmdType) {
                              case 11:
                              case 26:
                              case 28:
                              case 35:
                              case 50:
                              case 52:
                              case 61:
                              case 143:
                              case 19:
                              case 20:
                                 resultCallback.onPacket(value);
                                 break;
                              default:
                                 AsyncUtils.runAsyncNamed(() -> deliverResult(resultCallback, value), cmdType + "-onCallback");
                                 break;
                           }
                        }
                     } else {
                        if (listener != null) {
                           AsyncUtils.runAsyncNamed(() -> notifyListenerValue(value), "bleNotify");
                        }
                     }
                     break;
                  case 2:
                     bleRequestBean = takeResponse(29);
                     if (bleRequestBean != null) {
                        PacketListener resultCallback = bleRequestBean.getResultCallback();
                        if (resultCallback != null) {
                           resultCallback.onPacket(value);
                        }
                     } else {
                        logWarning("File Sync Callback is Null");
                     }
                     break;
                  case 4:
                     bleRequestBean = takeResponse(101);
                     if (bleRequestBean != null) {
                        PacketListener resultCallback = bleRequestBean.getResultCallback();
                        if (resultCallback != null) {
                           resultCallback.onPacket(value);
                        }
                     } else {
                        logWarning("Ble Rate Test Callback is Null");
                     }
                     break;
                  case 5:
                     bleRequestBean = takeResponse(143);
                     if (bleRequestBean != null) {
                        PacketListener resultCallback = bleRequestBean.getResultCallback();
                        if (resultCallback != null) {
                           resultCallback.onPacket(value);
                        }
                     } else {
                        logWarning("Log PKG Test Callback is Null");
                     }
                     break;
               }
            } else {
               PenLog.info("BluetoothLeOperation", "characteristic value == null");
            }
         }
      }

      /**
       * Callback reporting the PHY update for a remote device connection.
       */
      @Override
      public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
         super.onPhyUpdate(gatt, txPhy, rxPhy, status);
         logInfo(txPhy + "" + rxPhy + " status:" + status);
      }

      /**
       * Callback reporting the PHY read for a remote device connection.
       */
      @Override
      public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
         super.onPhyRead(gatt, txPhy, rxPhy, status);
         logInfo(txPhy + "" + rxPhy + " status:" + status);
      }

      /**
       * Callback indicating the RSSI for a remote device connection.
       */
      @Override
      public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
         super.onReadRemoteRssi(gatt, rssi, status);
         logInfo("onReadRemoteRssi: " + rssi + " status: " + status);
         if (listener != null) {
            listener.onRssiRead(rssi, status);
         }
      }

      /**
       * Callback indicating the result of a reliable write transaction.
       */
      @Override
      public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
         super.onReliableWriteCompleted(gatt, status);
         logInfo("onReliableWriteCompleted: " + status);
      }

      /**
       * Callback invoked when the list of remote services, characteristics and descriptors for the remote device have been updated, ie new services have been discovered.
       */
      @Override
      public void onServicesDiscovered(BluetoothGatt gatt, int status) {
         super.onServicesDiscovered(gatt, status);
         logInfo("onServicesDiscovered status: " + status);
         if (status == BluetoothGatt.GATT_SUCCESS) {
            connectionStatus = BluetoothStatus.CONNECTED.getStatus();
            if (listener != null) {
               listener.onStatusChanged(BluetoothStatus.CONNECTED);
            }
         } else {
            disconnect("onServicesDiscovered");
         }
      }

      public final void notifyBatteryLevel(BluetoothGattCharacteristic characteristic) {
         listener.onBatteryLevel(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
      }
      public final void notifyListener(byte[] buffer) {
         listener.onData(buffer);
      }
      public final void notifyListenerIfPresent(byte[] buffer) {
         if (listener != null) {
            listener.onData(buffer);
         }
      }
      public final void notifyBatteryLevelAsync(BluetoothGattCharacteristic characteristic) {
         listener.onBatteryLevel(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
      }
      public final void notifyListenerAsync(byte[] buffer) {
         if (listener != null) {
            listener.onData(buffer);
         }
      }
      public final void notifyListenerValue(byte[] buffer) {
         listener.onData(buffer);
      }

      public static void deliverValue(PacketListener resultCallback, byte[] value) {
         resultCallback.onPacket(value);
      }

      public static void deliverResult(PacketListener resultCallback, byte[] value) {
         resultCallback.onPacket(value);
      }

      public static void deliverPacket(PacketListener resultCallback, byte[] value) {
         resultCallback.onPacket(value);
      }

      public static int compareSequence(byte[] a, byte[] b) {
         return Integer.compare(a[3] & 0xFF, b[3] & 0xFF);
      }

      public static void deliverToCallback(PacketListener resultCallback, byte[] value) {
         resultCallback.onPacket(value);
      }

      public void handleNotification(byte[] value) {
         if (value != null && value.length > 0) {
            switch (TntBleCommUtils.getInstance().readUint8(value, 0)) {
               case 1:
                  PenLog.info(tag, "RSA-decryptedData: " + ByteUtils.bytesToUpperHex(value));
                  int cmdType = TntBleCommUtils.getInstance().readUint16(value, 1);
                  PenLog.info(tag, "cmd_type:" + cmdType);
                  if (cmdType == 8) {
                     int subCmd = TntBleCommUtils.getInstance().readUint16(value, 3);
                     BleRequestBean bleRequestBean = takeSubcommandResponse(subCmd);
                     if (bleRequestBean != null) {
                        PacketListener resultCallback2 = bleRequestBean.getResultCallback();
                        if (resultCallback2 != null) {
                           AsyncUtils.runAsyncNamed(() -> deliverToCallback(resultCallback2, value), cmdType + "-onCallback");
                        }
                     } else if (listener != null) {
                        AsyncUtils.runAsyncNamed(() -> notifyListenerIfPresent(value), "bleNotify");
                     }
                     return;
                  }

                  BleRequestBean bleRequestBean = takeResponse(cmdType);
                  if (bleRequestBean != null) {
                     switch (cmdType) {
                        case 11:
                        case 19:
                        case 26:
                        case 28:
                        case 35:
                        case 50:
                        case 52:
                        case 61:
                        case 143:
                           break;
                        default:
                           responseList.remove(bleRequestBean);
                           break;
                     }
                     PacketListener resultCallback5 = bleRequestBean.getResultCallback();
                     if (resultCallback5 != null) {
                        PenLog.info(tag, "onCallback: " + cmdType);
                        switch (cmdType) {
                           case 11:
                           case 26:
                           case 28:
                           case 35:
                           case 50:
                           case 52:
                           case 61:
                           case 143:
                           case 19:
                           case 20:
                              resultCallback5.onPacket(value);
                              break;
                           default:
                              AsyncUtils.runAsyncNamed(() -> deliverValue(resultCallback5, value), cmdType + "-onCallback");
                              break;
                        }
                     }
                  } else {
                     if (listener != null) {
                        AsyncUtils.runAsyncNamed(() -> notifyListener(value), "bleNotify");
                     }
                  }
                  break;
               case 2:
                  bleRequestBean = takeResponse(29);
                  if (bleRequestBean != null) {
                     PacketListener resultCallback3 = bleRequestBean.getResultCallback();
                     if (resultCallback3 != null) {
                        resultCallback3.onPacket(value);
                     }
                  } else {
                     logWarning("File Sync Callback is Null");
                  }
                  break;
               case 4:
                  bleRequestBean = takeResponse(101);
                  if (bleRequestBean != null) {
                     PacketListener resultCallback2 = bleRequestBean.getResultCallback();
                     if (resultCallback2 != null) {
                        resultCallback2.onPacket(value);
                     }
                  } else {
                     logWarning("Ble Rate Test Callback is Null");
                  }
                  break;
               case 5:
                  bleRequestBean = takeResponse(143);
                  if (bleRequestBean != null) {
                     PacketListener resultCallback2 = bleRequestBean.getResultCallback();
                     if (resultCallback2 != null) {
                        resultCallback2.onPacket(value);
                     }
                  } else {
                     logWarning("Log PKG Callback is Null");
                  }
                  break;
            }
         } else {
            PenLog.info("BluetoothLeOperation", "characteristic value == null");
         }
      }
   }

   /**
    * A new transfer starts with a clean send-failure count.
    */
   public void resetDeviceState() {
      sendFailCount = 0;
   }

   public void resetState() {
      DeviceAgent.versionTag = "";
      DeviceAgent.counter = 0;
      secretPackages.clear();
      secretPackageIndex = 0;
      secretPackageCount = 0;
      sessionKey = null;
      sessionNonce = null;
      sessionIv = null;
      packetSequence = 1;
      lastNotifySequence = -1;
      logEnabled = false;
   }
   public void resetConnection() {
      disconnect("reset");
      if (gatt != null) {
         gatt.close();
      }
      if (executor != null) executor.shutdown();
      sendFailCount = 0;
      reconnectCount = 0;
      executor = null;
      connected = false;
      gatt = null;
      gattCallback = null;
      mtuRequested = false;
      requestQueue.clear();
      responseList.clear();
      currentRequest = null;
      connectionStatus = BluetoothStatus.NONE.getStatus();
   }

   public final void logError(String message) {
      PenLog.error(tag, message);
   }
   public final void logWarning(String message) {
      PenLog.warn(tag, message);
   }
   public final void logInfo(String message) {
      PenLog.info(tag, message);
   }

   public final void logCharacteristicValue(String message, BluetoothGattCharacteristic characteristic) {
      if (!PenLog.enabled || PenLog.level > 3) {
         return;
      }
      String details = characteristic.getUuid() + " " + message + " Arrays_value: " + ByteUtils.bytesToUpperHex(characteristic.getValue());
      PenLog.debug(tag, details);
   }
   public final void logDescriptorValue(String message, BluetoothGattDescriptor descriptor) {
      if (!PenLog.enabled || PenLog.level > 3) {
         return;
      }
      String details = descriptor.getCharacteristic().getUuid() + "(" + descriptor.getUuid() + ") " + message + " Arrays_value: " + ByteUtils.bytesToUpperHex(descriptor.getValue());
      PenLog.debug(tag, details);
   }

   /**
    * The listener interface for receiving callback events of this class.
    */
   public interface ConnectionListener {

      /**
       * Notify connect status changed.
       *
       * @param status the connect state
       */
      void onStatusChanged(BluetoothStatus status);

      /**
       * Notify MTU changed.
       *
       * @param mtu    new MTU size
       * @param status the status
       */
      void onMtuChanged(int mtu, int status);

      /**
       * Notify RSSI read.
       *
       * @param rssi   the RSSI value in dBm
       * @param status the status
       */
      void onRssiRead(int rssi, int status);

      /**
       * Notify device found during scan listener.
       *
       * @param result the scan result
       */
      void onDeviceFound(ScanResult result);

      /**
       * Notify characteristic changed listener.
       *
       * @param data the characteristic new value
       */
      void onData(byte[] data);

      /**
       * Notify battery level.
       *
       * @param level the new battery level
       */
      void onBatteryLevel(int level);

      void onConnectionLost();
      void onScanError(int errorCode);

   }

   /**
    * The listener interface for receiving scanResult events of this class.
    */
   public class ScanResultCallback extends ScanCallback {

      /**
       * Instantiates a new scan result callback.
       */
      public ScanResultCallback() {
      }

      /**
       * Gets called when a BLE device is found.
       */
      @Override
      public void onScanResult(int callbackType, ScanResult result) {
         super.onScanResult(callbackType, result);
         if (listener != null) {
            listener.onDeviceFound(result);
         }
      }

      /**
       * Gets called when batched scan results are delivered.
       */
      @Override
      public void onBatchScanResults(List<ScanResult> results) {
         super.onBatchScanResults(results);
         logInfo("onBatchScanResults: " + Arrays.deepToString(results.toArray()));
         if (listener != null) {
            for (ScanResult result : results) {
               listener.onDeviceFound(result);
            }
         }
      }

      /**
       * Gets called when scan is terminated and the scans have failed.
       */
      @Override
      public void onScanFailed(int errorCode) {
         super.onScanFailed(errorCode);
         logError("onScanFailed. errorCode: " + errorCode);
         PenLog.writeToFile("BlePackageData:  onScanFailed errorCode:[" + errorCode + "]");
         if (listener != null) {
            listener.onScanError(errorCode);
         }
      }
   }

   /**
    * BroadcastReceiver for bluetooth state changed
    */
   public class StateReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context c, Intent intent) {
         String action = intent.getAction();
         if (action == null)
            return;
         if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            connectionStatus = intent.getIntExtra(
                  BluetoothAdapter.EXTRA_STATE, -1);
            BluetoothStatus status = BluetoothStatus.findStatus(connectionStatus);
            logInfo("BtStatusReceiver: " + status.toString());
            if (listener != null) {
               listener.onStatusChanged(status);
            }
            switch (status) {
               case OFF:
                  resetConnection();
            }
         }
      }
   }

//--------------------方法区---------------------------------------------------------

   public void clearFlutterData() {
      flutterData.clear();
   }




   /**
    * Checks for command.
    *
    * @param cmds         the cmds
    * @param containedCmd the contained cmd
    * @return true, if successful
    */
   public final boolean containsCmd(int[] cmds, int containedCmd) {
      for (int cmd : cmds) {
         if (cmd == containedCmd) return true;
      }
      return false;
   }

   public final BleRequestBean takeResponse(int containedCmd) {
      BleRequestBean responseCallback = null;
      if (responseList.size() > 0) {
         for (int i1 = responseList.size() - 1; i1 >= 0; i1--) {
            BleRequestBean bleRequestBean = responseList.get(i1);
            int[] intValues = bleRequestBean.getIntValues();
            if (containsCmd(intValues, containedCmd)) {
               if (responseCallback == null) {
                  responseCallback = responseList.get(i1);
               } else {
                  responseList.remove(i1);
               }
            }
         }
      }
      return responseCallback;
   }

   public final BleRequestBean takeSubcommandResponse(int containedCmd) {
      BleRequestBean responseCallback = null;
      if (responseList.size() > 0) {
         for (int i1 = responseList.size() - 1; i1 >= 0; i1--) {
            BleRequestBean bleRequestBean = responseList.get(i1);
            int[] intValues = bleRequestBean.getIntValues();
            if (containsCmd(intValues, 8) && containsCmd(intValues, containedCmd + 1000)) {
               if (responseCallback == null) {
                  responseCallback = responseList.get(i1);
               } else {
                  responseList.remove(i1);
               }
            }
         }
      }
      return responseCallback;
   }

   public void removeResponse(int cmd) {
      if (responseList.size() > 0) {
         for (int i1 = responseList.size() - 1; i1 >= 0; i1--) {
            try {
               BleRequestBean bleRequestBean = responseList.get(i1);
               int[] intValues = bleRequestBean.getIntValues();
               if (containsCmd(intValues, cmd)) {
                  responseList.remove(i1);
                  PenLog.info(tag, "removeResponseBean:" + Arrays.toString(intValues));
               }
            } catch (Exception e) {
               PenLog.info(tag, "removeResponseBean Error:" + e.getMessage());
            }
         }
      }
   }
   public final Runnable requestLoop = new Runnable() {
      @Override
      public void run() {
         while (executor != null && !executor.isShutdown()) {
            try {
               if (isConnected() && !requestQueue.isEmpty()) {
                  if (currentRequest == null) {
                     BleRequestBean b = requestQueue.take();
                     if (executeRequest(b)) continue;
                  } else if (currentRequest.isExpired()) {
                     completeCurrentRequest(null, -98);
                  }
               }
               Thread.sleep(30);
            } catch (Exception e) {
               PenLog.exception(tag, e);
            }
         }
      }
   };

}
