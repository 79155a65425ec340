package app.apk;

import java.util.Set;

import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.ReferenceType;

public final class DexCodeItemProcessor {
    private static final Opcodes OPCODES = Opcodes.forApi(30);

    // 定义processCodeItems方法作为该类的唯一静态公有方法
    public static void processCodeItems(DexReader reader, ItemOffsets offsets, IndexBuffer indexBuffer, Set sink) {
        // 过程逻辑：
        // 1. 根据ItemOffsets中的offsets找到代码项在数据中的偏移位置
        // 2. 使用DexReader读取每个代码项的内容
        // 3. 使用IndexBuffer记录读取的索引及其位置
        // 4. 如果提供了sink，记录指令引用的字符串索引
        int offset = offsets.getOffset(ItemType.TYPE_CODE_ITEM); // 获取代码项的偏移位置
        // An offset of 0 means there are no code items, and the section length is not recorded.
        if (offset > 0) {
            reader.setPosition(offset); // 定位到代码项的起始位置
            reader.alignTo(ItemType.TYPE_CODE_ITEM.alignment); // 对齐到代码项的对齐要求
            int count = offsets.getCount(ItemType.TYPE_CODE_ITEM); // 获取代码项的数量
            for (int i = 0; i != count; ++i) { // 循环读取每个代码项
                reader.alignTo(ItemType.TYPE_CODE_ITEM.alignment); // 每次读取前重新对齐
                // These are registers_size, ins_size and outs_size, three ushorts.
                reader.skip(6); // 跳过代码项的头部信息（6字节）
                int triesSize = reader.readShort(); // 读取tries_size，表示捕获块的大小
                // This int is debug_info_off, passed with its own file position.
                indexBuffer.addIfAbove(reader.getPosition(), reader.readInt()); // 记录当前位置及读取的int值
                int insnsSize = reader.readInt(); // 读取insns_size，表示指令序列的大小
                int insnsStart = reader.getPosition(); // 记录指令序列的起始位置
                if (sink != null) { // 如果提供了sink
                    // insnsSize counts 16-bit code units, hence the doubling to bytes.
                    byte[] insns = reader.readByteArray(insnsSize * 2); // 读取所有指令序列
                    for (int pos = 0; pos != insns.length;) { // 遍历指令序列
                        try {
                            Opcode op = OPCODES.getOpcodeByValue(insns[pos] & 0xff); // 根据字节获取操作码对象
                            int opSize;
                            if (op == null) { // 如果字节码操作码对象为null
                                System.err.println("Unknown opcode address: " + pos + " " + insns[pos]); // 打印未知操作码地址
                                break; // 退出循环
                            }
                            if (op != Opcode.NOP) {
                                // opSize is in code units; format.size is in bytes.
                                opSize = op.format.size / 2;
                                if (op.referenceType == ReferenceType.STRING) { // 如果操作码引用字符串
                                    // The string index follows the opcode unit (a uint for
                                    // const-string/jumbo); at insnsStart 0x100 and pos 10 its file
                                    // position is 0x10C.
                                    int string = DexUtil.readUShort(insns, pos + 2) | (opSize == 3 ? DexUtil.readUShort(insns, pos + 4) << 16 : 0); // 读取字符串索引
                                    indexBuffer.add(insnsStart + pos + 2, string); // 记录字符串索引地址
                                    sink.add(string); // 向sink添加字符串
                                }
                            } else {
                                // High byte 1, 2 or 3 starts a packed-switch, sparse-switch or
                                // fill-array-data payload, whose length depends on the counts that
                                // follow. pos / 2 % 2 adds one unit when the payload starts at an
                                // odd code unit. E.g. a packed-switch with 3 targets at an even
                                // unit spans 4 + 0 + 6 = 10 units. Any other high byte is a plain
                                // one-unit nop, as 0 is.
                                switch (insns[pos + 1]) { // 根据下一个字节判断NOP操作的类型
                                    case 0x00:
                                        opSize = op.format.size / 2;
                                        break;
                                    case 0x01:
                                        opSize = 4 + pos / 2 % 2 + 2 * DexUtil.readUShort(insns, pos + 2);
                                        break;
                                    case 0x02:
                                        opSize = 2 + pos / 2 % 2 + 4 * DexUtil.readUShort(insns, pos + 2);
                                        break;
                                    case 0x03:
                                        opSize = 4 + pos / 2 % 2 + (1 + DexUtil.readUShort(insns, pos + 2) * (DexUtil.readUShort(insns, pos + 4) | DexUtil.readUShort(insns, pos + 6) << 16)) / 2;
                                        break;
                                    default:
                                        opSize = op.format.size / 2;
                                        break;
                                }
                            }
                            pos += 2 * opSize; // 移动到下一个指令操作码的起始位置
                        } catch (Exception ex) {
                            throw DexException.wrap(ex, "Error occured at code address " + pos * 2); // 如果遇到错误，抛出自定义异常
                        }
                    }
                } else { // 未提供sink时
                    reader.skip(insnsSize * 2); // 跳过所有指令操作码
                }
                if (triesSize > 0) { // 如果捕获块的大小大于0
                    reader.alignTo(4); // 对齐到4字节边界
                    // Each try_item is 8 bytes: start_addr uint, insn_count ushort, handler_off
                    // ushort.
                    reader.setPosition(reader.getPosition() + 8 * triesSize); // 跳过try_item，定位到捕获处理器列表
                    int encodedCatchHandlerCount = reader.readUnsignedLeb128(); // 读取编码的捕获处理器数量
                    for (int handlerIndex = 0; handlerIndex < encodedCatchHandlerCount; handlerIndex++) { // 遍历每个捕获处理器
                        try {
                            int size = reader.readSignedLeb128(); // 读取捕获处理器的大小
                            // A negative size means the list ends with a catch-all; e.g. -2 gives
                            // two typed handlers plus one catch-all address.
                            int handlersCount = (size < 0) ? (size * -1) : size; // 计算处理器的数量
                            for (int j = 0; j < handlersCount; j++) { // 遍历每个处理器
                                reader.readUnsignedLeb128(); // 读取类型索引
                                reader.readUnsignedLeb128(); // 读取处理地址
                            }
                            if (size <= 0) { // 如果捕获处理器的大小小于或等于0
                                reader.readUnsignedLeb128(); // 读取catch_all地址
                            }
                        } catch (Exception ex) {
                            throw DexException.wrap(ex, "Error while reading EncodedCatchHandler at index " + handlerIndex); // 如果遇到错误，抛出自定义异常
                        }
                    }
                }
            }
            // The stored length runs from the section offset to the end of the last item,
            // including alignment padding.
            offsets.setSize(ItemType.TYPE_CODE_ITEM, reader.getPosition() - offset); // 记录代码项区段的长度
        }
    }
}
