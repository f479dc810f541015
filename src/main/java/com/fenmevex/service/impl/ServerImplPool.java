/*
 * Keeps a pool of server connections, all guarded by one fair lock. The serverList map records,
 * for each connection, whether it is currently lent out. getServerImpl reuses an idle entry, opens
 * a new connection while the map is below maxSize, or otherwise waits on notEmpty.
 * releaseServerImpl either marks the connection idle and signals a waiter, or closes it once the
 * pool has grown past poolSize with enough idle entries. closePool closes and forgets every
 * connection, so callers should pair each get with a release.
 */
package com.fenmevex.service.impl;

import com.lorrilio.api.impl.GoldenServerImpl;
import com.fenmevex.api.inter.IServer;
import com.fenmevex.api.model.Login;
import com.fenmevex.api.model.SocketAddr;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerImplPool {
    private int poolSize; //连接池正常大小  initial
    private int maxSize; //连接池的最大值
    private Login login; //登录信息
    private String ip;
    private int port;
    /**
     * Default of 60,000 ms, i.e. one minute, used as the length of each wait round in
     * getServerImpl.
     */
    private long waitTimeMS =60*1000L;
    public long getWaitTimeMS()
    {
        return  this.waitTimeMS;
    }
    public void setWaitTimeMS(long waitTimeMS)
    {
        this.waitTimeMS=waitTimeMS;
    }
    /**
     * Fair mode grants the lock to the longest-waiting thread, so callers blocked on acquire or
     * release are served roughly in arrival order.
     */
    private Lock lockObject=new ReentrantLock(true);
    private Condition notEmpty=lockObject.newCondition();
    /**
     * true means lent out, false means idle; the map's size is the real pool size.
     */
    private HashMap<IServer, Boolean> serverList =new HashMap<IServer, Boolean>(); //连接是否忙碌中
    //空闲连接的数量，连接数超过poolSize且空闲过多时销毁一部分
    private int idleSize = 0;

    public ServerImplPool(String ip, int port,String user,String passWord, int poolSize,int maxSize) {
        initPool(ip, port,user,passWord,poolSize,maxSize);
    }
    /**
     * 获取连接池的初始大小
     * @return 连接池初始大小
     */
    public int getPoolSize() {
        return poolSize;
    }

    /**
     * 设置连接池初始大小
     * @param poolSize 连接池初始大小
     */
    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }
    /**
     * 获取连接池的最大大小
     * @return 连接池的最大大小
     */
    public int getMaxSize() {
        return maxSize;
    }
    /**
     * 设置连接池的最大大小
     * @param maxSize 连接池的最大大小
     */
    public void setMaxSize(int maxSize) {
       this.maxSize = maxSize;
    }
    /*
    获取实时的连接池的大小
     */
    public int getRealSize()
    {
        return  this.serverList.size();
    }
    private void initPool(String ip, int port,String user,String passWord, int poolSize,int maxSize) {
        this.login=new Login(user, passWord);
        this.ip=ip;
        this.port=port;
        this.poolSize=poolSize;
        this.maxSize=maxSize;
        // A non-positive size falls back to 2.
        if(this.poolSize<=0)
        {
            this.poolSize = 2;
        }
        // This compares against the adjusted field. Example: poolSize 5 and maxSize 3 give
        // maxSize 10, poolSize 0 and maxSize 0 give 4.
        if(this.maxSize<this.poolSize)
        {
            this.maxSize = this.poolSize * 2;
        }
    }
    /**
     * Tries an idle entry first, then growth, then waiting. The new connection is put into the map
     * only after open() returns, so if open throws, the map is unchanged and the exception
     * propagates.
     */
    public  ServerImpl getServerImpl() throws Exception{
        lockObject.lock();
        ServerImpl server=null;
        try{
            for (Map.Entry<IServer, Boolean> entry : this.serverList.entrySet()) {
                if(entry.getValue())continue; //繁忙
                else
                {
                    entry.setValue(true);
                    IServer key = entry.getKey();
                    if(idleSize > 0){	idleSize--;	}
                    return new ServerImpl(key, this);
                }
            }
            if(this.serverList.size()<this.maxSize)
            {
                SocketAddr socketAddr =new SocketAddr(ip, port);
                GoldenServerImpl impl=new GoldenServerImpl(socketAddr, login);
                server=new ServerImpl(impl, this);
                server.open();
                serverList.put(impl, true);
                return  server;
            }
            // await releases the lock while waiting and reacquires it before returning. Each
            // wake-up or timeout rescans the map; this loop only takes idle entries and has no
            // exit other than finding one.
            while(true)
            {
                //等待空闲连接，最多等待waitTimeMS后重新检查，直到有空闲连接
                notEmpty.await(waitTimeMS,TimeUnit.MILLISECONDS);
                //到此可能进程有初始化信号或者回收连接信号
                for (IServer key : this.serverList.keySet()) {
                    if(serverList.get(key)) continue;
                    else
                    {
                        serverList.put(key, true);
                        if(idleSize > 0){	idleSize--;	}
                        return  new ServerImpl(key, this);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            throw  ex;
        }
       finally {
            lockObject.unlock();
        }
    }
    public void releaseServerImpl(ServerImpl server)
    {
        // A null or empty wrapper is ignored without taking the lock.
        if (server != null&&!server.isEmpty()) {
            lockObject.lock();
            try {
                IServer iServer=server.getConnection();
                GoldenServerImpl gs=(GoldenServerImpl)iServer;
                // Connections not in the map, for example after closePool cleared it, are left
                // untouched.
                if (this.serverList.containsKey(iServer)) {
                    int curSize = serverList.size();
                    //当前的连接池大小大于初始大小，并且空闲的个数不小于初始连接池大小的一半，则销毁该连接
                    if (curSize > poolSize) {
                        if (idleSize >= poolSize / 2) {
                            destroyServer(iServer);//真正服务器销毁
                            this.serverList.remove(iServer);//与代理脱离
                            return;
                        }
                    }
                    gs.setFreeStartTime();//设置空闲开始时间
                    this.serverList.put(iServer, false); //繁忙标识释放
                    // Detaches the connection from the wrapper before it is marked reusable.
                    server.setConnection(null);//代理销毁
                    idleSize++;
                    // Wakes at most one thread blocked in getServerImpl's wait loop.
                    notEmpty.signal();//唤醒其他线程连接SERVER IMPL连接池
                }

            } finally {
                lockObject.unlock();
            }

        }
    }
    public void closePool()
    {
        lockObject.lock();

        try
        {
            // destroyServer only prints close failures, so one bad connection does not stop the
            // rest from being closed.
            for (IServer impl : this.serverList.keySet()) {
                this.destroyServer(impl);
            }
            this.serverList.clear();
            this.idleSize = 0;

        }
        finally
        {
            lockObject.unlock();
        }
    }
    /**
     * 关闭并销毁连接
     * @param impl 要关闭的连接
     */
    private void destroyServer(IServer impl)
    {
        try
        {
            impl.close();
        }
        catch(Exception ex)
        {
           ex.printStackTrace(); //记录关闭日志
        }
    }

    //统计空闲连接的数量
    private int getIdleCount()
    {
        // Counts entries flagged false, independently of idleSize, and calls setFreeEndTime on
        // every connection it visits.
        int num = 0;
        for (IServer impl : serverList.keySet())
        {
            GoldenServerImpl gs=(GoldenServerImpl)impl;
            gs.setFreeEndTime();
            gs.getFreeTime();
            if(serverList.get(impl)==false)
            num++;
        }
        return num;
    }


}
